// Stand-in for SuperToasts 2's Style (com.github.johnpersano:supertoasts is served only as an AAR): holds what a SuperActivityToast shows.
package com.github.johnpersano.supertoasts.library;

public class Style {
    public String message;
    public int duration;
    public int color;
    public int frame;
    public int animations;
}
