/*
 * Writes one value to an Appendable in one of four ways. A formatter, when given, decides the
 * text; otherwise CharSequence or null is appended as is, a Character as a single char, and any
 * other object through String.valueOf.
 */
package app.adfree;

import java.io.IOException;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class TextAppendKt {
    public static final void appendValue(Appendable appendable, Object obj, Function1 valueFormatter) throws IOException {
        // Fails fast when the appendable is null, before any formatting happens.
        Intrinsics.checkNotNull(appendable, "<this>");
        if (valueFormatter != null) {
            appendable.append((CharSequence) valueFormatter.invoke(obj));
        } else if (obj == null ? true : obj instanceof CharSequence) {
            // By the Appendable contract, a null obj here appends the four characters "null".
            appendable.append((CharSequence) obj);
        } else if (obj instanceof Character) {
            appendable.append(((Character) obj).charValue());
        } else {
            appendable.append(String.valueOf(obj));
        }
    }
}
