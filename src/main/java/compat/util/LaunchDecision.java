package compat.util;

// One rule's answer: action -1 deny, 0 ask, 1 allow; cooldown in seconds; allowed: the rule also covers a launch
// that the foreground app makes through another app.
public final class LaunchDecision {
    public final byte action;
    public final short cooldown;
    public final boolean allowed;

    public LaunchDecision(byte action, short cooldown, boolean allowed) {
        this.action = action;
        this.cooldown = cooldown;
        this.allowed = allowed;
    }
}
