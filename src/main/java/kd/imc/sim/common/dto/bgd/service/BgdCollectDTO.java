/*
 * Carries the query that a collect service runs: the organisation as a loaded record, the
 * declaration date range, the source that picks the service, and two optional narrowing values.
 * The setters store references as given. Date and DynamicObject are both mutable, so changes made
 * after setting reach the DTO. Nothing is checked here, so a null start, end or org is passed on
 * as it is.
 */
package kd.imc.sim.common.dto.bgd.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * What to collect: the organisation, the declaration date range, the complete status and entry id (both optional),
 * and the source to collect from.
 */
public class BgdCollectDTO {

    private Date start;

    private Date end;

    private DynamicObject org;

    private String bgdSource;

    private String completeStatusCode;

    private String entryid;

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public DynamicObject getOrg() {
        return org;
    }

    public void setOrg(DynamicObject org) {
        this.org = org;
    }

    public String getBgdSource() {
        return bgdSource;
    }

    public void setBgdSource(String bgdSource) {
        this.bgdSource = bgdSource;
    }

    public String getCompleteStatusCode() {
        return completeStatusCode;
    }

    public void setCompleteStatusCode(String completeStatusCode) {
        this.completeStatusCode = completeStatusCode;
    }

    public String getEntryid() {
        return entryid;
    }

    public void setEntryid(String entryid) {
        this.entryid = entryid;
    }
}
