/** Stand-in for React Native's Promise (not served here): settles a JavaScript call; the host supplies it. */
package com.facebook.react.bridge;

/**
 * React Native's Promise also declares reject methods.
 */
public interface Promise {
    void resolve(Object value);
}
