/*
 * Plain holder pairing a question id with a title, content and image bytes.
 */
package app.study;

public class QuestionRecord {
    public byte[] image;
    public String title;
    public String content;
    public int id;
}
