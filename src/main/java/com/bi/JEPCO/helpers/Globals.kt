/*
 * Keeps the signed-in user in memory and in preferences, and offers queries and edits on that
 * user's subscriptions. getCurrentUser loads the user lazily from PrefsHelper under KEY_USER.
 * Every mutator writes the whole user back through setCurrentUser, so memory and storage stay in
 * step. Several methods read the cached currentUser without loading it, so they see no user until
 * getCurrentUser(context) has run. The one instance method shows or hides a blocking progress
 * dialog.
 */
package com.bi.JEPCO.helpers

import android.app.Dialog
import android.content.Context
import android.view.Window
import com.bi.JEPCO.R
import com.bi.JEPCO.models.Branch
import com.bi.JEPCO.models.Subscription
import com.bi.JEPCO.models.User
import com.bi.JEPCO.network.APIClient
import com.bi.JEPCO.network.APIInterface

class Globals {

    companion object {
        private  var mInstance: Globals? = null
        var branches: ArrayList<Branch>? = null
        /**
         * Creates the single Globals on first use; only showHidePopupProgressSpinner needs an
         * instance.
         */
        fun getmInstance():Globals{
            if (mInstance == null){
                mInstance = Globals()
            }
            return mInstance as Globals
        }
        fun getApiRequest(): APIInterface = APIClient.buildService(APIInterface::class.java)
        private var currentUser: User? = null

        /**
         * Preferences are read only while the cache is null, so a stored null user means every
         * call reads again.
         */
        fun getCurrentUser(mContext:Context): User?{
            if (currentUser == null){
                currentUser = PrefsHelper.getPrefsObjectValue(mContext, Constants.KEY_USER, User::class.java) as User?
            }
            return currentUser
        }

        fun setCurrentUser(mContext:Context, user:User?){
            PrefsHelper.setPrefsObjectValue(mContext, Constants.KEY_USER, user)
            currentUser = user
        }

        /**
         * Returns a fresh empty list when no user is cached; otherwise it returns the user's own
         * list, which may be null.
         */
        private fun getSubscriptions():ArrayList<Subscription>?{
            return when {
                currentUser != null -> currentUser!!.subscriptions
                else -> ArrayList()
            }
        }

        val activeSubscriptions: ArrayList<Subscription> @JvmName("activeSubscriptions") get() = getActiveSubscriptions()
        /**
         * Builds a new list of the subscriptions flagged activeFileNumber, keeping their order;
         * flags [true, false, true] give the first and third. A null flag throws at !!.
         */
        fun getActiveSubscriptions(): ArrayList<Subscription> {
            return if (currentUser != null && getSubscriptions() != null){
                val subscriptions = ArrayList<Subscription>()
                for (subscription in getSubscriptions()!!){
                    if (subscription.activeFileNumber!!)
                        subscriptions.add(subscription)
                }
                subscriptions
            }else
                ArrayList()
        }

        /**
         * Unlike its neighbours, this loads the user from preferences if needed and compares
         * fNumber as an exact string.
         */
        fun subscriptionAdded(fNumber:String, mContext:Context):Boolean{
            val user = getCurrentUser(mContext)
            if (user != null){
                if (user.subscriptions != null){
                    for (s in user.subscriptions!!){
                        if (s.fNumber.equals(fNumber))
                            return true
                    }
                }
            }
            return false
        }

        /**
         * Returns [index, subscription] for the first match, so callers cast element 0 to Int;
         * null when no user is cached or nothing matches.
         */
        fun getSubscriptionAndPositionByFNumber(fNumber: String): Array<Any>? {
            if (currentUser != null){
                for (i in 0 until getSubscriptions()!!.size){
                    if (getSubscriptions()!![i].fNumber == fNumber){
                        return arrayOf(i, getSubscriptions()!![i])
                    }
                }
            }
            return null
        }

        /**
         * position indexes the stored list, not the filtered activeSubscriptions.
         */
        fun removeSubscription(mContext:Context, position:Int){
            currentUser?.subscriptions?.removeAt(position)
            setCurrentUser(mContext, currentUser)
        }

        /**
         * Marks one subscription current and all others not, records its fNumber under
         * KEY_SELECTED_F_NUMBER, then saves the user; position 2 of four leaves isCurrent [false,
         * false, true, false].
         */
        fun setCurrentSubscription(mContext:Context, position:Int){
            val user = getCurrentUser(mContext)
            if (user != null){
                val subscriptions = user.subscriptions
                if (subscriptions != null){
                    val subscription = subscriptions[position]
                    subscription.isCurrent = true
                    PrefsHelper.setPrefsStringValue(mContext, Constants.KEY_SELECTED_F_NUMBER, subscription.fNumber)
                    for (i in 0 until subscriptions.size){
                        if (i != position)
                            subscriptions[i].isCurrent = false
                    }
                    user.subscriptions = subscriptions
                    setCurrentUser(mContext, user)
                }
            }
        }

        /** Makes the subscription with [fNumber] the current one, wherever it stands among all of them. */
        fun setCurrentSubscription(mContext: Context, fNumber: String) =
            setCurrentSubscription(mContext, getSubscriptionAndPositionByFNumber(fNumber)!![0] as Int)

        /** The current subscription's position in [subscriptions] (a picker's rows), or 0 when none of them is current. */
        fun currentPositionIn(subscriptions: List<Subscription>) = maxOf(0, subscriptions.indexOfFirst { it.isCurrent == true })

        val currentSubscriptionIndex: Int @JvmName("currentSubscriptionIndex") get() = getCurrentSubscriptionIndex()
        /**
         * Returns the first index whose isCurrent is true, skipping null flags. It returns 0 when
         * the first is current, when none is, or when no user is cached, so 0 alone doesn't prove
         * a current one exists.
         */
        fun getCurrentSubscriptionIndex():Int{
            if (getSubscriptions() != null){
                for (i in 0 until getSubscriptions()!!.size){
                    if (getSubscriptions()!![i].isCurrent != null){
                        if (getSubscriptions()!![i].isCurrent!!)
                            return i
                    }
                }
            }
            return 0
        }

        /**
         * Puts the subscriptions on the user (a null list becomes a new one), each replacing the
         * one with the same fNumber, and stores the user.
         */
        fun addSubscriptions(mContext: Context, added: List<Subscription>) {
            val user = getCurrentUser(mContext) ?: return
            val subscriptions = user.subscriptions ?: ArrayList()
            for (s in added) {
                // Matching is by fNumber, so stored [A, B] with added [B', C] becomes [A, B', C].
                val i = subscriptions.indexOfFirst { it.fNumber == s.fNumber }
                if (i < 0) subscriptions.add(s) else subscriptions[i] = s
            }
            user.subscriptions = subscriptions
            setCurrentUser(mContext, user)
        }

        fun updateSubscription(mContext:Context, position:Int, subscription: Subscription){
            currentUser?.subscriptions?.set(position, subscription)
            setCurrentUser(mContext, currentUser)
        }

        fun getNationalities(mContext:Context):Array<String>{
            return mContext.resources.getStringArray(R.array.nationalities)
        }

        fun getDocumentTypesJ(mContext:Context):Array<String>{
            return mContext.resources.getStringArray(R.array.dTypes_j)
        }

        fun getDocumentTypesO(mContext:Context):Array<String>{
            return mContext.resources.getStringArray(R.array.dTypes_o)
        }

        fun clearUserData(mContext: Context?){
            currentUser = null
            PrefsHelper.setPrefsObjectValue(mContext!!, Constants.KEY_USER, currentUser)
        }
    }

    /**
     * Works as a toggle. A showing dialog is dismissed and null returned; otherwise a new
     * untitled, non-cancelable progress dialog is shown and returned, for the caller to pass back
     * later to hide it. A dialog passed in but not showing is replaced.
     */
    fun showHidePopupProgressSpinner(pd: Dialog? = null, mContext: Context): Dialog? {
        if (pd != null && pd.isShowing) {
            pd.dismiss()
            return null
        } else {
            val tempDialog: Dialog = Dialog(mContext, R.style.DialogTheme)
            tempDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            tempDialog.setContentView(R.layout.dialog_progress)
            tempDialog.setCancelable(false)
            // If show() throws, the exception is dropped and the dialog is still returned unshown.
            try {
                tempDialog.show()
            } catch (e: Exception) {
                run { }
            }
            return tempDialog
        }
    }
}
