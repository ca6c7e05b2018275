/*
 * The outcomes of loading a rate list as fetch produces them; only Success carries rates, and
 * Loading is set before each load.
 */
package org.cyvolor.shikiapp.shared.network.response

import org.cyvolor.shikiapp.shared.models.ui.UserRate

sealed interface RatesResponse {
    data object Unlogged : RatesResponse
    data object Error : RatesResponse
    data object Loading : RatesResponse
    data object NoAccess : RatesResponse
    data class Success(val rates: List<UserRate>) : RatesResponse
}
