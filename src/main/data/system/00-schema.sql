-- system.db: settings and the course catalogue (built into res/raw/system.db by build/android.sh)
CREATE TABLE property (name TEXT PRIMARY KEY, value TEXT);
CREATE TABLE course (id INTEGER PRIMARY KEY, name TEXT, soft_id INTEGER, job TEXT, school_id INTEGER, grade TEXT,
  db_file_name TEXT, content_field TEXT, logo TEXT, description TEXT, filepath TEXT, res_file TEXT, short_name TEXT,
  group_column TEXT, good_threshold REAL, failure_threshold REAL, signature TEXT);
