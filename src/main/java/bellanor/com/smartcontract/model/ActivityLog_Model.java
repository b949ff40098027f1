/*
 * Plain data holder for one activity-log entry: six text fields plus a list of Attachments_Model.
 * Each value is read and written only through paired getters and setters, with no validation,
 * conversion or defaults.
 */
package bellanor.com.smartcontract.model;

import java.util.ArrayList;

public class ActivityLog_Model {
    /**
     * All six fields are package-private with no initializer, so any field not set reads back as
     * null. Code in the same package can also reach them without going through the setters.
     */
    String ActivityLogName,ActivityLogDate,ActivityLogComment,ActivityLogDocName,ActivitySource,Initials;
    ArrayList<Attachments_Model> Attachments_Model_List;

    public String getActivityLogName() {
        return ActivityLogName;
    }

    public void setActivityLogName(String activityLogName) {
        ActivityLogName = activityLogName;
    }

    public String getActivityLogDate() {
        return ActivityLogDate;
    }

    public void setActivityLogDate(String activityLogDate) {
        ActivityLogDate = activityLogDate;
    }

    public String getActivityLogComment() {
        return ActivityLogComment;
    }

    public void setActivityLogComment(String activityLogComment) {
        ActivityLogComment = activityLogComment;
    }

    public String getActivityLogDocName() {
        return ActivityLogDocName;
    }

    public void setActivityLogDocName(String activityLogDocName) {
        ActivityLogDocName = activityLogDocName;
    }

    public ArrayList<Attachments_Model> getAttachments_Model_List() {
        return Attachments_Model_List;
    }

    /**
     * Stores the caller's list reference itself, not a copy, so later edits to that list show
     * through getAttachments_Model_List.
     */
    public void setAttachments_Model_List(ArrayList<Attachments_Model> attachments_Model_List) {
        Attachments_Model_List = attachments_Model_List;
    }

    public String getActivitySource() {
        return ActivitySource;
    }

    public void setActivitySource(String activitySource) {
        ActivitySource = activitySource;
    }

    public String getInitials() {
        return Initials;
    }

    public void setInitials(String initials) {
        Initials = initials;
    }
}
