/*
 * Three processing states as plain int constants rather than an enum.
 */
package com.zennotec.model;

public class ServerProcessingState {
    public static final int	deleted = 0; 
    public static final int	live = 1;
    public static final int	pending = 2;
}
