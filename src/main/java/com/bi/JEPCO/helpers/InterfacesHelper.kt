/*
 * Groups callback interfaces, nested in an otherwise empty class, that carry selections, step
 * navigation, tab changes and completion signals back to whoever implements them.
 */
package com.bi.JEPCO.helpers

import android.app.Dialog
import com.bi.JEPCO.models.SMRRN
import com.bi.JEPCO.models.Subscription

class InterfacesHelper {
    /**
     * The Dialog is passed along with the choice, so the receiver can dismiss it.
     */
    interface SMRRNsInterface{
        fun onSelected(smrrn:SMRRN, dialog:Dialog)
    }

    interface CalculateConsumptionInterface{
        fun onCalculateClicked(values:Array<String>)
    }

    interface ReferenceNumberSelectedInterface{
        fun onSelectedIndex(index:Int)
    }

    /**
     * This and AddSingleSubscriptionActionsInterface declare the same three methods but are
     * separate types, so an implementation of one can't be passed where the other is expected.
     */
    interface ComplaintsActionsInterface{
        fun onNextClicked(index: Int)
        fun onSubmitClicked()
        fun onPreviousClicked(index: Int)
    }

    interface AddSingleSubscriptionActionsInterface{
        fun onNextClicked(index: Int)
        fun onSubmitClicked()
        fun onPreviousClicked(index: Int)
    }

    interface ChangeToolbarInterface{
        fun onChange(isHome:Boolean)
    }

    interface TabsChangeInterface{
        fun onChange(index:Int)
    }

    interface ChangeTabInterface{
        fun onChange(index: Int)
    }

    interface UpdateInfoInterface{
        fun onDone()
    }

    interface PaymentDialogProceedInterface{
        fun onProceed()
    }

    interface ExpiredReadingInterface{
        fun onExpired()
    }

    /**
     * The two methods are the two outcomes: onEditFinish carries the edited subscription and
     * onNothingChanged carries none.
     */
    interface EditSubscriptionInterface{
        fun onEditFinish(subscription: Subscription)
        fun onNothingChanged()
    }

    interface FavChangeInterface{
        fun onChange()
    }
}
