/*
 * Plain data holder for one course: its id, name and file locations, licence fields such as
 * expiry, info, signature and raw data, and the two accuracy thresholds, all public and mutable,
 * with no logic.
 */
package app.study;

/**
 * The course record: one row of system.db's course table, with the licence fields of the user's
 * course code (my_data.db course_code) and the accuracy thresholds that colour scores.
 */
public class ScoreConfig {
    public int courseId;
    public String name;
    public String grade;
    public String folder;
    public String dbFileName;
    public String resFile;
    public String groupColumn;
    public String expirationDate;
    public String info;
    public String signature;
    public byte[] data;
    public double goodThreshold;
    public double failureThreshold;
}
