package app.adfree;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * One dialog button: DialogHelper reads its text resource and runs its action on click. The
 * label, color and flag are kept as given; nothing reads them.
 */
public final class DialogButton {
    private final CharSequence label;
    private final int color;
    private final int textRes;
    private final boolean flag;
    private final Function0<Unit> action;

    public DialogButton(CharSequence label, int color, int textRes, boolean flag, Function0<Unit> action) {
        this.label = label;
        this.color = color;
        this.textRes = textRes;
        this.flag = flag;
        this.action = action;
    }

    /**
     * Returns the string resource id, not the text itself.
     */
    public final int getText() {
        return textRes;
    }

    public final void onClick() {
        // Runs the action each time it is called.
        action.invoke();
    }
}
