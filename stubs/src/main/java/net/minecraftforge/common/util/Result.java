// Stand-in for the loader's Result: a listener's allow/default/deny answer.
package net.minecraftforge.common.util;

public enum Result {
    ALLOW, DEFAULT, DENY
}
