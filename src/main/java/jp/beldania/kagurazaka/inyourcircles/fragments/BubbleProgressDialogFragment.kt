/*
 * A non-cancellable progress dialog shows a message above three bubble images that grow and fade
 * one after another in a loop. newInstance stores the message in the arguments, and onViewCreated
 * reads it back. onViewCreated also builds an AnimatorSet: three 300 ms bubble animations, then a
 * 300 ms pause. An end listener restarts the set, so one cycle takes 1200 ms and repeats. onStart
 * starts the set, and onDestroyView removes the listener and drops the set.
 */
package jp.beldania.kagurazaka.inyourcircles.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import jp.beldania.kagurazaka.inyourcircles.App
import jp.beldania.kagurazaka.inyourcircles.R

class BubbleProgressDialogFragment : DialogFragment() {

    /**
     * This is rebuilt in every onViewCreated and nulled in onDestroyView, so the ?. calls do
     * nothing while no view exists.
     */
    var animatorSet: AnimatorSet? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With this false, the back button does not dismiss the dialog, so it stays until code
        // dismisses it.
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature must come before the window gets content, and DialogFragment only sets
        // the content after onCreateDialog returns.
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_progress_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This needs the arguments Bundle that newInstance sets; the message is whatever string
        // was passed there.
        val message = arguments.getString(ARG_MESSAGE)
        (view.findViewById(R.id.message) as TextView).setText(message)

        val bubble1 = view.findViewById(R.id.progress_bubble1) as ImageView
        val bubble2 = view.findViewById(R.id.progress_bubble2) as ImageView
        val bubble3 = view.findViewById(R.id.progress_bubble3) as ImageView

        val bubbleAnimator1 = createBubbleAnimator(bubble1)
        val bubbleAnimator2 = createBubbleAnimator(bubble2)
        val bubbleAnimator3 = createBubbleAnimator(bubble3)

        // Animating alpha from 0 to 0 changes nothing visible. bubble1 already ends its own
        // animation at alpha 0, so this only adds a 300 ms gap before the loop restarts.
        val delayAnimator  = ObjectAnimator.ofFloat(bubble1, "alpha", 0.0F, 0.0F).setDuration(300L)

        animatorSet = AnimatorSet()
        animatorSet?.playSequentially(bubbleAnimator1,
                bubbleAnimator2,
                bubbleAnimator3,
                delayAnimator)

        // Restart the sequence when it ends so the bubbles keep looping
        animatorSet?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Restarting from onAnimationEnd replays the whole sequence, and this goes on
                // until the listener is removed.
                animatorSet?.start()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        animatorSet?.start()
    }

    override fun onDestroyView() {
        // Removing the listener first stops a finishing pass from starting the set again after the
        // view is gone.
        animatorSet?.removeAllListeners()
        animatorSet = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        App.getRefWatcher(activity).watch(this)
    }

    fun createBubbleAnimator(view: View) : ObjectAnimator {
        // Keyframes are spread evenly over 300 ms with linear timing. At 150 ms alpha is 1.2 and
        // scale is 0.5; at 300 ms alpha is 0 and scale is 1.
        val alphaProperty = PropertyValuesHolder.ofFloat("alpha", 1.0F, 1.2F, 0.0F)
        val scaleXProperty = PropertyValuesHolder.ofFloat("scaleX", 0.0F, 1.0F)
        val scaleYProperty = PropertyValuesHolder.ofFloat("scaleY", 0.0F, 1.0F)

        val animator = ObjectAnimator.ofPropertyValuesHolder(view, alphaProperty, scaleXProperty, scaleYProperty)
        animator.duration = 300L
        animator.interpolator = LinearInterpolator()
        return animator
    }

    companion object {

        val TAG = toString() + ".TAG"

        private val ARG_MESSAGE = "arg_message"

        /**
         * This is the only place shown that sets ARG_MESSAGE, which onViewCreated requires.
         */
        fun newInstance(message: String): BubbleProgressDialogFragment {
            val fragment = BubbleProgressDialogFragment()
            val bundle = Bundle()
            bundle.putString(ARG_MESSAGE, message)
            fragment.arguments = bundle
            return fragment
        }
    }
}
