// Stand-in for the business platform: a task that a job runs; records the progress and custom data it feeds back.
package kd.bos.schedule.executor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.standin.Platform;

public abstract class AbstractTask {

    private Map<String, Object> feedback;

    public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;

    /** What this task fed back: the task, its progress and its custom data. */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> getFeedback() {
        if (feedback == null) {
            feedback = new LinkedHashMap<>();
            feedback.put("task", getClass().getName());
            feedback.put("progress", new ArrayList<Map<String, Object>>());
            synchronized (Platform.class) {
                Platform.TASKS.add(feedback);
            }
        }
        return feedback;
    }

    @SuppressWarnings("unchecked")
    public void feedbackProgress(int progress, String description, Map<String, Object> params) {
        Map<String, Object> step = new LinkedHashMap<>();
        step.put("progress", progress);
        step.put("description", description);
        ((List<Map<String, Object>>) getFeedback().get("progress")).add(step);
    }

    public void feedbackCustomdata(Map<String, Object> data) {
        getFeedback().put("customdata", data);
    }
}
