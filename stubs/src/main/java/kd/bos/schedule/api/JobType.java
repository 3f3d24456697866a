// Stand-in for the business platform: the kind of a job.
package kd.bos.schedule.api;

public enum JobType {
    REALTIME
}
