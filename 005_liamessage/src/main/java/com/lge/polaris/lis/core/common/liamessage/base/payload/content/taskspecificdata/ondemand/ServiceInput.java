package com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.ondemand;

/**
 * One named input of a service request: its key (e.g. "expectation"), value and annotation.
 */
public class ServiceInput {

    private String key;
    private String value;
    private String annotation;

    public ServiceInput() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAnnotation() {
        return annotation;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }
}
