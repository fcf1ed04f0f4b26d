-- yangti.db (SystemData.courseDb): question texts of all courses. Columns are read by index: keep the order.
CREATE TABLE question (id INTEGER PRIMARY KEY, content_id INTEGER, type INTEGER, key TEXT, note TEXT,
  r0 TEXT, r1 TEXT, r2 TEXT, r3 TEXT, r4 TEXT,
  t0 TEXT, t1 TEXT, t2 TEXT, t3 TEXT, t4 TEXT, t5 TEXT, t6 TEXT, t7 TEXT, t8 TEXT, t9 TEXT, t10 TEXT);
CREATE TABLE mock (id INTEGER PRIMARY KEY, course_id INTEGER, chapter_ids TEXT, type INTEGER, number INTEGER, score REAL);
CREATE TABLE mockhh (id INTEGER PRIMARY KEY, course_id INTEGER, chapter_ids TEXT, number INTEGER);
CREATE TABLE property (name TEXT PRIMARY KEY, value TEXT);
CREATE TABLE content_hh (id INTEGER PRIMARY KEY, title TEXT, hh1001 INTEGER DEFAULT 0);
INSERT INTO property VALUES ('mockMinutes', '60');
