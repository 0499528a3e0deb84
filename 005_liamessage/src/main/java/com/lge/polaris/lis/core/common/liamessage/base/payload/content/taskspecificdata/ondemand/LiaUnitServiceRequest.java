/*
 * Describes one service call as a domain, an action and a list of ServiceInput values;
 * LiaComplexServiceRequest collects these. Fields are set through the constructor or the setters,
 * and the input list can also be grown in place one entry at a time.
 */
package com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.ondemand;

import java.util.ArrayList;

public class LiaUnitServiceRequest {

    // Service Request
    private String serviceDomain;
    private String serviceAction;
    private ArrayList<ServiceInput> serviceInputList;

    /**
     * Only the input list is created here, so addServiceInputToList works at once; domain and
     * action stay null until they are set.
     */
    public LiaUnitServiceRequest() {
        this.serviceInputList = new ArrayList<ServiceInput>();
    }

    /**
     * LiaUnitServiceRequest constructor
     *
     * @param aServiceDomain    - Service Domain
     * @param aServiceAction    - Service Action
     * @param aServiceInputList - Service Input List
     */
    public LiaUnitServiceRequest(String aServiceDomain, String aServiceAction, ArrayList<ServiceInput> aServiceInputList) {
        this.serviceDomain = aServiceDomain;
        this.serviceAction = aServiceAction;
        // The given list is stored without copying, so the caller and this object share it. A null
        // list makes addServiceInputToList throw NullPointerException.
        this.serviceInputList = aServiceInputList;
    }

    public String getServiceDomain() {
        return serviceDomain;
    }

    public void setServiceDomain(String serviceDomain) {
        this.serviceDomain = serviceDomain;
    }

    public String getServiceAction() {
        return serviceAction;
    }

    public void setServiceAction(String serviceAction) {
        this.serviceAction = serviceAction;
    }

    public ArrayList<ServiceInput> getServiceInputList() {
        return serviceInputList;
    }

    public void setServiceInputList(ArrayList<ServiceInput> serviceInputList) {
        this.serviceInputList = serviceInputList;
    }

    public void addServiceInputToList(ServiceInput serviceInput) {
        this.serviceInputList.add(serviceInput);
    }

    /**
     * getServiceRequest - LiaUnitServiceRequest 객체 자신을 반환해주는 메소드
     *
     * @return LiaUnitServiceRequest 객체
     */
    public LiaUnitServiceRequest getServiceRequest() {
        // Returns this same instance, not a copy, so changes made through the result apply here.
        return this;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // The text includes the identity hash code and Object.toString output, so two requests
        // with equal fields still print differently.
        return "LiaUnitServiceRequest [Service Domain=" + this.getServiceDomain() +
                ", Service Action=" + this.getServiceAction() +
                ", Service Input List=" + this.getServiceInputList() +
                ", getClass()=" + this.getClass() +
                ", hashCode()=" + this.hashCode() +
                ", toString()=" + super.toString() + "]";
    }
}
