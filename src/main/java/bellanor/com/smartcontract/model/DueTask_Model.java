/*
 * Holds one due task as ten strings: activity, task and request ids, content type, business unit,
 * title, due and creation dates, creator and user name. The accessors only store and return them.
 */
package bellanor.com.smartcontract.model;

public class DueTask_Model {
    /**
     * The accessors for Business_x0020_Unit keep that exact spelling, so callers must use
     * getBusiness_x0020_Unit and setBusiness_x0020_Unit as written.
     */
    String ActivityId,TaskId,RequestId,ContentType,Business_x0020_Unit, Title,DueDate,CreatedOn,CreatedBy,Username;

    public String getActivityId() {
        return ActivityId;
    }

    public void setActivityId(String activityId) {
        ActivityId = activityId;
    }

    public String getTaskId() {
        return TaskId;
    }

    public void setTaskId(String taskId) {
        TaskId = taskId;
    }

    public String getRequestId() {
        return RequestId;
    }

    public void setRequestId(String requestId) {
        RequestId = requestId;
    }

    public String getContentType() {
        return ContentType;
    }

    public void setContentType(String contentType) {
        ContentType = contentType;
    }

    public String getBusiness_x0020_Unit() {
        return Business_x0020_Unit;
    }

    public void setBusiness_x0020_Unit(String business_x0020_Unit) {
        Business_x0020_Unit = business_x0020_Unit;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    /**
     * DueDate is kept as unparsed text, so no format is enforced and an unset value reads as null.
     */
    public String getDueDate() {
        return DueDate;
    }

    public void setDueDate(String dueDate) {
        DueDate = dueDate;
    }

    public String getCreatedOn() {
        return CreatedOn;
    }

    public void setCreatedOn(String createdOn) {
        CreatedOn = createdOn;
    }

    public String getCreatedBy() {
        return CreatedBy;
    }

    public void setCreatedBy(String createdBy) {
        CreatedBy = createdBy;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }
}
