/*
 * A plain holder for four margins in pixels and a flag, filled only through its setters. The
 * margins start at 0, so an instance that is never set reads as no margin on any side.
 */
package com.calbetor.lib.base;

/**
 * Margins of the display cutout in pixels. flag starts at 1 and NotchUtils sets it to 0 when it
 * finds a cutout.
 */
public class DisplayMarginSize {
    private int top;
    private int left;
    private int bottom;
    private int right;
    /**
     * flag has a setter but no getter, so code outside this class can write it but not read it.
     */
    private int flag = 1;

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
