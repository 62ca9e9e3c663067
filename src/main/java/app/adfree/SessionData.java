/*
 * Immutable holder for one session id, which may be null. equals and hashCode both depend only on
 * sessionId, compared null-safely. Two instances with equal ids, or both with null ids, are
 * therefore equal and hash alike.
 */
package app.adfree;

import kotlin.jvm.internal.Intrinsics;

public final  class SessionData {
    public final String sessionId;

    public  SessionData(String sessionId) {
        this.sessionId = sessionId;
    }

    public final String getSessionId() {
        return this.sessionId;
    }



    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof SessionData)) {
                return false;
            }

            other = (SessionData)other;
            if (!Intrinsics.areEqual(this.sessionId, (String) ((SessionData) other).sessionId)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        String id = this.sessionId;
        int hash;
        if (id != null) {
            hash = id.hashCode();
        } else {
            // A null id hashes to 0, which matches equals treating two null ids as equal.
            hash = 0;
        }

        return hash;
    }

    @Override
    public String toString() {
        return "FirebaseSessionsData(sessionId=" + this.sessionId  + ")";
    }
}
