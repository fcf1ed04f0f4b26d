-- A course's user database: its question index with the user's statistics, and the chapter tree.
-- Question(Cursor) reads the columns by index: keep the order.
CREATE TABLE question (id INTEGER PRIMARY KEY, content_id INTEGER, type INTEGER, sort INTEGER DEFAULT 0, my_key TEXT,
  my_note TEXT, total INTEGER DEFAULT 0, accuracy REAL DEFAULT 100.0, collect INTEGER DEFAULT 0,
  del INTEGER DEFAULT 0, last_time INTEGER DEFAULT 0, chapter_id INTEGER DEFAULT 0, tags TEXT,
  difficulty REAL DEFAULT 0, error INTEGER DEFAULT 0, right_count INTEGER DEFAULT 0);
CREATE TABLE content (id INTEGER PRIMARY KEY, name TEXT);
