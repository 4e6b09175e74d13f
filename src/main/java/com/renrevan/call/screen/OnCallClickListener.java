/*
 * Callbacks for an answer and reject control: press, release, and the final answered or rejected
 * outcome.
 */
package com.renrevan.call.screen;

public interface OnCallClickListener {
    public void onAnswerClick();
    public void onAnswerUp();
    public void onRejectClick();
    public void onRejectUp();
    public void onAnswered();
    public void onRejected();
}
