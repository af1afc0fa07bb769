/*
 * newInstance puts the email and plus id into the arguments, onAttach injects the DAO and the
 * error log, and onViewCreated asks MigiueDao for all of that person's rankings on a new thread. A
 * success writes one dated line per ranking into rankingText; a failure is logged and replaced by
 * a fixed message. The stream goes through RxFragment.subscribe, so it is bound to this fragment's
 * lifecycle.
 */
package jp.beldania.kagurazaka.inyourcircles.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import butterknife.bindView

import javax.inject.Inject

import jp.beldania.kagurazaka.inyourcircles.App
import jp.beldania.kagurazaka.inyourcircles.R
import jp.beldania.kagurazaka.inyourcircles.observables.MigiueDao
import jp.beldania.kagurazaka.inyourcircles.rx.RxFragment
import jp.beldania.kagurazaka.inyourcircles.utils.ErrorLogUtils
import jp.beldania.kagurazaka.inyourcircles.utils.Utils

import kotlin.properties.Delegates

import rx.schedulers.Schedulers

/**
 * One page of the details: a person's rank in every fetch of the account, one line per fetch.
 */
class DetailFragment : RxFragment() {

    @set:Inject
    var errorLogUtils: ErrorLogUtils by Delegates.notNull()

    @set:Inject
    var migiueDao: MigiueDao by Delegates.notNull()

    /**
     * bindView looks the view up on first use, so it is touched only from onViewCreated onward.
     */
    val rankingText: TextView by bindView(R.id.ranking_text)

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // Injection happens at attach, before onViewCreated reads either field.
        App.getComponent(activity!!).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_detail, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The application context is taken up front and used inside the callback to format dates.
        val context = activity!!.applicationContext
        val source = migiueDao.findAllRankingsByPlusId(arguments.getString(ARG_EMAIL), arguments.getString(ARG_PLUS_ID))
                .subscribeOn(Schedulers.newThread())
        subscribe(source, { rankings ->
            // An empty list means the person was never ranked; 101 marks a fetch without them.
            rankingText.text = if (rankings.isEmpty()) getString(R.string.never_ranked) else
                rankings.joinToString("\n") {
                    // Any rank above 100 gives out_of_ranking, not just 101; rank 3 gives the
                    // rank_template text filled with 3.
                    val rank = if (it.rank > 100) getString(R.string.out_of_ranking) else getString(R.string.rank_template, it.rank)
                    // Each line is the formatted fetch date, two spaces, then the rank text, and
                    // the lines are joined with newlines.
                    Utils.getDateText(context, it.fetchedTime.time) + "  " + rank
                }
        }, {
            errorLogUtils.writeErrorLog(it)
            rankingText.setText(R.string.failed_to_load_details)
        })
    }

    companion object {
        private const val ARG_EMAIL = "arg_email"
        private const val ARG_PLUS_ID = "arg_plus_id"

        /**
         * Both values are required, because onViewCreated reads them back from the arguments.
         */
        fun newInstance(email: String, plusId: String): DetailFragment {
            val fragment = DetailFragment()
            val args = Bundle()
            args.putString(ARG_EMAIL, email)
            args.putString(ARG_PLUS_ID, plusId)
            fragment.arguments = args
            return fragment
        }
    }
}
