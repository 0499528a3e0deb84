/*
 * Holds an ordered list of unit service requests that callers grow or shrink in place. The add and
 * remove methods return that same live list, not a copy, so edits through the result change this
 * object.
 */
package com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.ondemand;

import java.util.ArrayList;

public class LiaComplexServiceRequest {

    private ArrayList<LiaUnitServiceRequest> complexServiceRequest;


    public LiaComplexServiceRequest() {
        this.complexServiceRequest = new ArrayList<>();
    }

    /**
     * LiaComplexServiceRequest Constructor
     *
     * @param serviceRequestSet - Service Request Set is Array List of LiaUnitServiceRequest objects
     */
    public LiaComplexServiceRequest(ArrayList<LiaUnitServiceRequest> serviceRequestSet) {
        // The caller's list is stored without copying, so later changes by either side are shared.
        // A null list makes add and remove throw NullPointerException.
        this.complexServiceRequest = serviceRequestSet;
    }

    public ArrayList<LiaUnitServiceRequest> addUnitServiceRequest(LiaUnitServiceRequest unitServiceRequest) {
        this.complexServiceRequest.add(unitServiceRequest);
        return this.complexServiceRequest;
    }

    public ArrayList<LiaUnitServiceRequest> removeUnitServiceRequest(LiaUnitServiceRequest unitServiceRequest) {
        // ArrayList.remove drops only the first element equal to the argument.
        // LiaUnitServiceRequest shows no equals override, so only that same instance matches.
        this.complexServiceRequest.remove(unitServiceRequest);
        return this.complexServiceRequest;
    }

    public ArrayList<LiaUnitServiceRequest> getComplexServiceRequest() {
        return complexServiceRequest;
    }

    public void setComplexServiceRequest(ArrayList<LiaUnitServiceRequest> complexServiceRequest) {
        this.complexServiceRequest = complexServiceRequest;
    }

    @Override
    public String toString() {
        return "LiaComplexServiceRequest [complexServiceRequest=" + complexServiceRequest + "]";
    }

}
