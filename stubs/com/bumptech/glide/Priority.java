// Stand-in for Glide's com.bumptech.glide.Priority (AAR only): load priorities; the stand-in loads at once, in order.
package com.bumptech.glide;

public enum Priority {
    HIGH
}
