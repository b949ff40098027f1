/*
 * Holds one row of request history as thirteen strings. They cover contract number, owner and
 * status; request name, number, company, type, person, date, status and priority; and two
 * identifiers. Every accessor only assigns or returns its field, and unset fields read as null.
 */
package bellanor.com.smartcontract.model;

public class Report_Request_HistoryModel {

    /**
     * ID and requestID are separate fields that differ only in case. getID and setID reach ID,
     * while getRequestID and setRequestID reach requestID; neither pair touches RequestNumber.
     */
    String ContractNumber, ContractOwner, ContractStatus,
            RequestName, RequestNumber, RequestCompany,RequestType,RequestPerson,RequestDate,RequestStatus,ID,requestID,RequestPriority;

    /**
     * Returns the lowercase requestID field, so a value stored with setID does not appear here.
     */
    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getContractNumber() {
        return ContractNumber;
    }

    public void setContractNumber(String contractNumber) {
        ContractNumber = contractNumber;
    }

    public String getContractOwner() {
        return ContractOwner;
    }

    public void setContractOwner(String contractOwner) {
        ContractOwner = contractOwner;
    }

    public String getContractStatus() {
        return ContractStatus;
    }

    public void setContractStatus(String contractStatus) {
        ContractStatus = contractStatus;
    }

    public String getRequestName() {
        return RequestName;
    }

    public void setRequestName(String requestName) {
        RequestName = requestName;
    }

    public String getRequestNumber() {
        return RequestNumber;
    }

    public void setRequestNumber(String requestNumber) {
        RequestNumber = requestNumber;
    }

    public String getRequestCompany() {
        return RequestCompany;
    }

    public void setRequestCompany(String requestCompany) {
        RequestCompany = requestCompany;
    }

    public String getRequestType() {
        return RequestType;
    }

    public void setRequestType(String requestType) {
        RequestType = requestType;
    }

    public String getRequestPerson() {
        return RequestPerson;
    }

    public void setRequestPerson(String requestPerson) {
        RequestPerson = requestPerson;
    }

    public String getRequestDate() {
        return RequestDate;
    }

    /**
     * RequestDate is stored as given, with no parsing, so its format is whatever the caller
     * supplied.
     */
    public void setRequestDate(String requestDate) {
        RequestDate = requestDate;
    }

    public String getRequestStatus() {
        return RequestStatus;
    }

    public void setRequestStatus(String requestStatus) {
        RequestStatus = requestStatus;
    }

    public String getRequestPriority() {
        return RequestPriority;
    }

    /**
     * Priority, like status, is free text; no set of allowed values is enforced.
     */
    public void setRequestPriority(String requestPriority) {
        RequestPriority = requestPriority;
    }
}
