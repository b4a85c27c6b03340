/*
 * Plain holder of five string fields about a signing party: a person's name, a certificate name
 * and number, a flow id and a mobile number. Each field has its own getter and setter with no
 * checks, so null or empty values pass through unchanged. It has no constructor arguments and is
 * filled field by field.
 */
package com.wellavan.dhcloud.module.mine.http.responseModel;

public class SignInfo {

    //人物姓名
    private String artificial_person;
    //证件名称
    private String certificate_name;
    //证件号
    private String certificate_number;
    //流程编号
    private String flow_id;
    //法人手机
    private String legal_mobile;

    public String getArtificial_person() {
        return artificial_person;
    }

    public String getCertificate_name() {
        return certificate_name;
    }

    public String getCertificate_number() {
        return certificate_number;
    }

    public String getFlow_id() {
        return flow_id;
    }

    public String getLegal_mobile() {
        return legal_mobile;
    }

    public void setArtificial_person(String artificial_person) {
        this.artificial_person = artificial_person;
    }

    public void setCertificate_name(String certificate_name) {
        this.certificate_name = certificate_name;
    }

    public void setCertificate_number(String certificate_number) {
        this.certificate_number = certificate_number;
    }

    public void setFlow_id(String flow_id) {
        this.flow_id = flow_id;
    }

    public void setLegal_mobile(String legal_mobile) {
        this.legal_mobile = legal_mobile;
    }
}
