/*
 * Holds one named event's ordered list of Action objects read from ACTION elements of an XML node,
 * and runs them in list order when the event fires. The public static strings are the names events
 * are matched by. Construction reads the shared id counter through DynamicActivity.instance, so
 * that must be set first. Each loaded action is attached to its binding, and hasFollowingHandler
 * lets a caller ask whether a load or unload action comes later in the list.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.resources.IdCounter;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class EventBinding {

    /**
     * These strings are compared with compareTo against event names, as PageStackItem.fireEvent
     * does with onBackButtonPressedEvent.
     */
    public static String onPressEvent = "On Press";
    public static String onLoadEvent = "On Load";
    public static String onLoadBeginEvent = "On Load Begin";
    public static String onUnloadEvent = "On Unload";
    public static String onPropertyChangeEvent = "On Property Change";
    public static String onFocusEvent = "On Focus";
    public static String offFocusEvent = "Off Focus";
    public static String onShowEvent = "On Show";
    public static String onHideEvent = "On Hide";
    public static String onTouchEvent = "On Touch";
    public static String onSelectedChangeEvent = "On Selected Change";
    public static String onChangeEvent = "On Change";
    public static String onItemSelectedEvent = "On Item Selected";
    public static String onAnnotationOpenEvent = "On Annotation Open";
    public static String onAnnotationCloseEvent = "On Annotation Close";
    public static String onCaptureStartEvent = "On Capture Start";
    public static String onCaptureStopEvent = "On Capture Stop";
    public static String onDropdownEvent = "On Drapdown";
    public static String onCloseEvent = "On Close";
    public static String onOpenEvent = "On Open";
    public static String onActivateEvent = "On Activate";
    public static String onDeactivateEvent = "On Deactivate";
    public static String onTextChangeEvent = "On Text Change";
    public static String onTrueEvent = "On True";
    public static String onFalseEvent = "On False";
    public static String onLoopEvent = "On Loop";
    public static String onStartEvent = "On Start";
    public static String onStopEvent = "On Stop";
    public static String onPauseEvent = "On Pause";
    public static String onResumeEvent = "On Resume";
    public static String onPreparedEvent = "On Prepared";
    public static String onFinishEvent = "On Finish";
    public static String onSuccessEvent = "On Success";
    public static String onCancelEvent = "On Cancel";
    public static String onErrorEvent = "On Error";
    public static String onExpireTimeActiveEvent = "On ExpireTime Active";
    public static String onBackButtonPressedEvent = "On Back Button Pressed";
    public static String onDoubleClickEvent = "On Double Click";
    public static String onClickEvent = "On Click";
    public static String onPositiveClickEvent = "On Positive Click";
    public static String onNegativeClickEvent = "On Negative Click";
    public static String onNoConnectionEvent = "On No Connection";
    public static String onOpenFrameEvent = "On Open Frame";
    public static String onBackFrameEvent = "On Back Frame";
    public static String onClearFrameEvent = "On Clear Frame";
    public static String onPushActiveStateEvent = "On Push Active State";
    public static String onPushPassiveStateEvent = "On Push Passive State";
    public static String onCaptureBarcodeEvent = "On Capture Barcode";
    public static String onLongClickEvent = "On Long Click";

    private String eventName;

    /**
     * Raw Vector of Action; null until loadActions runs, and fireActions and getActionCount treat
     * null as empty.
     */
    public Vector actions;
    public int mode;
    public Context context;

    /**
     * every construction takes the next bindingSlot value from the id counter as this binding's
     * mode
     */
    public EventBinding(Context context, String name) {
        this.context = context;
        mode = DynamicActivity.instance.idCounter
                .next(IdCounter.bindingSlot);
        eventName = name;
    }

    public final String getEventName() {
        return eventName;
    }

    /**
     * A null list does nothing and null entries are skipped; the firing item is passed to every
     * action.
     */
    public final void fireActions(FlexItemView item) {
        if (actions != null) {
            for (int i = 0; i < actions.size(); i++) {
                Action action = (Action) actions.elementAt(i);
                if (action != null) {
                    // execute receives the item before start is called, for each action in turn.
                    action.execute(item);
                    action.start();
                }
            }
        }
    }

    /**
     * Replaces any previous list with a fresh one, so a reload drops earlier actions; child nodes
     * not named exactly ACTION, including whitespace text, are ignored.
     */
    public final void loadActions(Node xmlNode) {
        actions = new Vector();
        NodeList items = xmlNode.getChildNodes();
        for (int i = 0; i < items.getLength(); i++) {
            Node action = items.item(i);
            if (action.getNodeName().compareTo("ACTION") == 0) {
                // An ACTION with no Type attribute throws a NullPointerException here, and the
                // remaining ACTION nodes are not read.
                String type = action.getAttributes().getNamedItem("Type")
                        .getNodeValue();

                Action baseAction = Action.create(context, type);
                // When Action.create gives null, the entry is neither loaded nor stored.
                if (baseAction != null) {
                    baseAction.load(action);
                }
                if (actions == null) {
                    actions = new Vector();
                }

                if (baseAction != null) {
                    baseAction.attach(this);
                    actions.add(baseAction);
                }
            }
        }
    }

    /**
     * Scans only the actions after the given one and stops at the first whose type is TYPE_LOAD or
     * TYPE_UNLOAD. An action not in the list has indexOf -1, so the scan starts at 0 and covers
     * the whole list. Example: for [X, LOAD, Y], asking about X starts at index 1 and finds LOAD.
     */
    public final boolean hasFollowingHandler(Action action) {
        boolean found = false;
        if (actions != null && action != null) {
            int index = actions.indexOf(action) + 1;
            while (index < actions.size()) {
                Action nextAction = (Action) actions.elementAt(index);
                if (nextAction.type.compareTo(Action.TYPE_LOAD) == 0 || nextAction.type.compareTo(Action.TYPE_UNLOAD) == 0) {
                    found = true;
                    break;
                }
                ++index;
            }
        }

        return found;
    }

    public final int getActionCount() {
        return actions != null ? actions.size() : 0;
    }
}
