/*
 * Holds the feedback address as both a mailto URI and a plain address, plus the subject and title
 * strings.
 */
package app.util;

public abstract class FeedbackInfo {
    public static String mailtoUri = "mailto:feedback@mail.example";
    public static String feedbackEmail = "feedback@mail.example";
    public static String feedbackSubject = "Feedback - Caller Name Announcer";
    public static String feedbackTitle = "Feedback - Caller Name Announcer";
}
