/*
 * Plain holder of a count, a name and a value, with no behavior.
 */
package app.study;

public class ExamItem {
    public int count;
    public String name;
    public String value;
}
