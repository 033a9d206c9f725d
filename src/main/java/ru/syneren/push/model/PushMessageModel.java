package ru.syneren.push.model;

/**
 * One push message: its title and text, and the issue it is about (0 when it names none).
 */
public class PushMessageModel {
    public final String title;
    public final String text;
    /**
     * Values of 0 or below name no issue; the notification adds no issue extra for them.
     */
    public final int issueId;

    public PushMessageModel(String title, String text, int issueId) {
        this.title = title;
        this.text = text;
        this.issueId = issueId;
    }
}
