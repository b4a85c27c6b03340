/*
 * Wraps a list of Notice entries with two string fields, emsvrLogUrl and tenant_name, that sit
 * beside the list rather than inside each entry. Each Notice keeps its id, cover, digest, summary,
 * push_time and read_status as plain Strings, with no parsing of times or status values. Getters
 * hand back stored references and return null for anything not yet set.
 */
package com.wellavan.dhcloud.module.main.bean;

import java.util.ArrayList;

public class NoticeItem {
    private String emsvrLogUrl;

    public String getEmsvrLogUrl() {
        return emsvrLogUrl;
    }

    /**
     * The returned list is the same object this item stores, so changes through it are visible
     * here.
     */
    public ArrayList<Notice> getInforms() {
        return informs;
    }

    public String getTenant_name() {
        return tenant_name;
    }

    public void setEmsvrLogUrl(String emsvrLogUrl) {
        this.emsvrLogUrl = emsvrLogUrl;
    }

    public void setInforms(ArrayList<Notice> informs) {
        this.informs = informs;
    }

    public void setTenant_name(String tenant_name) {
        this.tenant_name = tenant_name;
    }

    private ArrayList<Notice> informs;
    private String tenant_name;

    /**
     * Non-static inner class, so a Notice is bound to one NoticeItem and is built with item.new
     * Notice().
     */
    public class Notice {
        private String cover;
        private String digest;
        private String id;

        public String getCover() {
            return cover;
        }

        public String getDigest() {
            return digest;
        }

        public String getId() {
            return id;
        }

        public String getPush_time() {
            return push_time;
        }

        public String getRead_status() {
            return read_status;
        }

        public String getSummary() {
            return summary;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setDigest(String digest) {
            this.digest = digest;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPush_time(String push_time) {
            this.push_time = push_time;
        }

        public void setRead_status(String read_status) {
            this.read_status = read_status;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        private String push_time;
        private String read_status;
        private String summary;
    }
}
