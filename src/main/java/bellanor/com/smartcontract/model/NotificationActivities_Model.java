/*
 * Holds one notification row as plain strings filled in through its setters. Nothing is parsed or
 * checked here, so dates and times keep whatever text the caller passed. The request ID sits
 * beside the display text so a row can be traced back to its request.
 */
package bellanor.com.smartcontract.model;

/**
 * One row of the notification list: an activity of getUserActivity.
 */
public class NotificationActivities_Model {

    String NotificationHeader;
    String NotificationDesc;
    String NotificationDate;
    String NotificationTime;
    String RequestID;

    public String getNotificationHeader() {
        return NotificationHeader;
    }

    public void setNotificationHeader(String notificationHeader) {
        NotificationHeader = notificationHeader;
    }

    public String getNotificationDesc() {
        return NotificationDesc;
    }

    public void setNotificationDesc(String notificationDesc) {
        NotificationDesc = notificationDesc;
    }

    public String getNotificationDate() {
        return NotificationDate;
    }

    public void setNotificationDate(String notificationDate) {
        NotificationDate = notificationDate;
    }

    /**
     * Only a setter exists for the time, so code outside this class cannot read it back through a
     * getter.
     */
    public void setNotificationTime(String notificationTime) {
        NotificationTime = notificationTime;
    }

    public String getRequestID() {
        return RequestID;
    }

    public void setRequestID(String requestID) {
        RequestID = requestID;
    }
}
