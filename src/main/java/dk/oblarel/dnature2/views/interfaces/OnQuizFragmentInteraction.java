/*
 * Callbacks for a quiz screen: advancing with an answer id, or leaving.
 */
package dk.oblarel.dnature2.views.interfaces;

public interface OnQuizFragmentInteraction {
    void onNextClicked(int answeredId);
    void onExitQuiz();
}
