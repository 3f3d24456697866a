// Stand-in for the business platform: a view; it holds a model, a page cache, its parent, controls and what it has shown.
package kd.bos.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.standin.Metadata;
import kd.bos.standin.Platform;

/**
 * IFormView is a class in this stub, while in the platform it is an interface.
 */
public class IFormView {

    private final FormShowParameter showParameter;

    private final IFormView parentView;

    private final IDataModel model;

    private final IPageCache pageCache = new IPageCache();

    private final List<AbstractFormPlugin> plugIns = new ArrayList<>();

    private final Map<String, Control> controls = new LinkedHashMap<>();

    private final Set<String> hidden = new LinkedHashSet<>();

    private final List<Map<String, Object>> notifications = new ArrayList<>();

    private final List<String> operations = new ArrayList<>();

    private Object returnData;

    private boolean closed;

    private IFormView(FormShowParameter showParameter, IFormView parentView) {
        this.showParameter = showParameter;
        this.parentView = parentView;
        this.model = new IDataModel(showParameter.getFormId());
    }

    /** Opens a view of the form with its plug-ins: registerListener, then afterCreateNewData. */
    public static IFormView open(FormShowParameter showParameter, IFormView parentView) {
        IFormView view = new IFormView(showParameter, parentView);
        Platform.VIEWS.add(view);
        for (String className : Metadata.list("form." + showParameter.getFormId() + ".plugins")) {
            try {
                AbstractFormPlugin plugIn = (AbstractFormPlugin) Class.forName(className).newInstance();
                plugIn.setView(view);
                view.plugIns.add(plugIn);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        view.fire(p -> p.registerListener(new EventObject(view)));
        view.fire(p -> p.afterCreateNewData(new EventObject(view.model)));
        return view;
    }

    /** Calls an event on every plug-in; a business error is shown as an error notification. */
    public void fire(Consumer<AbstractFormPlugin> event) {
        plugIns.forEach(p -> fire(p, event));
    }

    public void fire(AbstractFormPlugin plugIn, Consumer<AbstractFormPlugin> event) {
        try {
            event.accept(plugIn);
        } catch (KDBizException e) {
            showErrorNotification(e.getMessage());
        }
    }

    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    public IFormView getParentView() {
        return parentView;
    }

    public IDataModel getModel() {
        return model;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> Metadata.get("form." + showParameter.getFormId() + ".basedata." + k) == null
                ? new Control(k, this) : new BasedataEdit(k, this));
    }

    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            if (visible) {
                hidden.remove(key);
            } else {
                // Visibility is only recorded in a set here, whereas the platform changes what the
                // client shows.
                hidden.add(key);
            }
        }
    }

    public void showForm(FormShowParameter parameter) {
        open(parameter, this);
    }

    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    /** Closes the view; its close call back goes to the plug-in that asked for it. */
    public void close() {
        closed = true;
        CloseCallBack callBack = showParameter.getCloseCallBack();
        if (callBack != null && callBack.getPlugin() instanceof AbstractFormPlugin) {
            AbstractFormPlugin plugIn = (AbstractFormPlugin) callBack.getPlugin();
            plugIn.getView().fire(plugIn, p -> p.closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData)));
        }
    }

    public void invokeOperation(String operationKey) {
        // Only records the operation key here, whereas the platform runs the operation.
        operations.add(operationKey);
    }

    public void showErrorNotification(String message) {
        notify("error", message);
    }

    public void showTipNotification(String message) {
        notify("tip", message);
    }

    public void showSuccessNotification(String message) {
        notify("success", message);
    }

    public void showSuccessNotification(String message, Integer duration) {
        // The duration is ignored here, whereas the platform shows the notification for that long.
        notify("success", message);
    }

    private void notify(String type, String message) {
        Map<String, Object> notification = new LinkedHashMap<>();
        notification.put("type", type);
        notification.put("message", message);
        notifications.add(notification);
    }

    public Set<String> getHidden() {
        return hidden;
    }

    public List<Map<String, Object>> getNotifications() {
        return notifications;
    }

    public List<String> getOperations() {
        return operations;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }
}
