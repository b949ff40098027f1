/*
 * Holds the data for one step: step metadata strings, user and designation lookup maps, lists of
 * chosen users with their ids, details and comments, the chosen designation and business unit, and
 * a checkbox flag. Every method is a plain getter or setter, so all maps and lists are shared with
 * callers by reference rather than copied. Nothing here keeps SelectedUser, SelectedUserID and
 * SelectedUserDetails the same length or order.
 */
package bellanor.com.smartcontract.model;

import java.util.ArrayList;
import java.util.HashMap;

public class SecondPopUp_Model {
    /**
     * isStepChecked is a String, separate from the boolean IsCheckBoxChecked; setting one does not
     * change the other.
     */
    String sequence,Title,taskContentType,ID,businessUnitTitle,assignmentCriteria,assignedToRole,assignedTo,isStepChecked;

    /**
     * Both maps are String-to-String and null until set. The setters keep the caller's map, so
     * later puts on it are visible through the getters.
     */
    HashMap<String, String> UserHashmap, DesignationHashmap;

    /**
     * These lists start null, and the setters neither copy nor size-check them.
     */
    ArrayList<String> SelectedUser,SelectedUserID,Comments,SelectedUserDetails;

    String SelectedDesignation,SelectedBusinessUnit;

    /**
     * Starts true, unlike the false default in BindUserTAT_Model and RejectionReasons_Model, so a
     * new step reads as checked until setCheckBoxChecked(false) is called.
     */
    private boolean IsCheckBoxChecked = true;

    /**
     * UserList is a separate list and is not filled from UserHashmap here, so it must be set on
     * its own.
     */
    ArrayList<String> UserList;

    public ArrayList<String> getUserList() {
        return UserList;
    }

    public void setUserList(ArrayList<String> userList) {
        UserList = userList;
    }

    public HashMap<String, String> getUserHashmap() {
        return UserHashmap;
    }

    public void setUserHashmap(HashMap<String, String> userHashmap) {
        UserHashmap = userHashmap;
    }

    public HashMap<String, String> getDesignationHashmap() {
        return DesignationHashmap;
    }

    public void setDesignationHashmap(HashMap<String, String> designationHashmap) {
        DesignationHashmap = designationHashmap;
    }

    public String getSelectedBusinessUnit() {
        return SelectedBusinessUnit;
    }

    public void setSelectedBusinessUnit(String selectedBusinessUnit) {
        SelectedBusinessUnit = selectedBusinessUnit;
    }

    public String getSelectedDesignation() {
        return SelectedDesignation;
    }

    public void setSelectedDesignation(String selectedDesignation) {
        SelectedDesignation = selectedDesignation;
    }

    public boolean isCheckBoxChecked() {
        return IsCheckBoxChecked;
    }

    public void setCheckBoxChecked(boolean checkBoxChecked) {
        IsCheckBoxChecked = checkBoxChecked;
    }

    public ArrayList<String> getSelectedUserDetails() {
        return SelectedUserDetails;
    }

    public void setSelectedUserDetails(ArrayList<String> selectedUserDetails) {
        SelectedUserDetails = selectedUserDetails;
    }

    public ArrayList<String> getSelectedUserID() {
        return SelectedUserID;
    }

    public void setSelectedUserID(ArrayList<String> selectedUserID) {
        SelectedUserID = selectedUserID;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public ArrayList<String> getComments() {
        return Comments;
    }

    public void setComments(ArrayList<String> comments) {
        Comments = comments;
    }

    public ArrayList<String> getSelectedUser() {
        return SelectedUser;
    }

    public void setSelectedUser(ArrayList<String> selectedUser) {
        SelectedUser = selectedUser;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    public String getAssignedToRole() {
        return assignedToRole;
    }

    public void setAssignedToRole(String assignedToRole) {
        this.assignedToRole = assignedToRole;
    }

    public String getAssignmentCriteria() {
        return assignmentCriteria;
    }

    public void setAssignmentCriteria(String assignmentCriteria) {
        this.assignmentCriteria = assignmentCriteria;
    }

    public String getBusinessUnitTitle() {
        return businessUnitTitle;
    }

    public void setBusinessUnitTitle(String businessUnitTitle) {
        this.businessUnitTitle = businessUnitTitle;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    /**
     * Returns the step flag string exactly as stored, or null if it was never set. It is not tied
     * to isCheckBoxChecked, so the two can disagree.
     */
    public String getIsStepChecked() {
        return isStepChecked;
    }

    public void setIsStepChecked(String isStepChecked) {
        this.isStepChecked = isStepChecked;
    }

    public String getTaskContentType() {
        return taskContentType;
    }

    public void setTaskContentType(String taskContentType) {
        this.taskContentType = taskContentType;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }
}
