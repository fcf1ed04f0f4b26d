-- Text course mock exam (ExaminationActivity, content_id 9999): one row a draw, read in id order.
-- chapter_ids: ';'-separated chapter ids (1000000 = a whole chapter); type: question type; number: how many
-- to draw (the whole question table is used when the chapters hold fewer); score: points of one question.
-- Course 1 keeps the last 4 drawn questions (here the fill-in and free-answer rows) at the end of the paper.
INSERT INTO mock VALUES (1, 1, '1000000;2000000', 4, 2, 1);
INSERT INTO mock VALUES (2, 1, '1000000;2000000', 2, 2, 1);
INSERT INTO mock VALUES (3, 1, '1000000', 103, 1, 2);
INSERT INTO mock VALUES (4, 1, '2000000', 104, 1, 2);
INSERT INTO mock VALUES (5, 1, '1000000', 201, 1, 2);
INSERT INTO mock VALUES (6, 1, '2000000', 202, 1, 2);
INSERT INTO mock VALUES (7, 1, '1000000;2000000', 300, 2, 5);
