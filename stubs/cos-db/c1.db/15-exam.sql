-- Exam points of the text course's questions (ExaminationResultActivity scores each question by its
-- difficulty): single choice and group parts 1, multiple choice and fill-in 2, free answer none (nothing grades it).
UPDATE question SET difficulty = 1 WHERE difficulty = 0 AND type % 1000 < 100;
UPDATE question SET difficulty = 2 WHERE difficulty = 0 AND type % 1000 >= 100 AND type % 1000 < 300;
