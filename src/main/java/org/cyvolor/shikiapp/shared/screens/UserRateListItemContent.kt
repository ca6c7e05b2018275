/*
 * Shows user rates as a single column of UserRateCard rows with dividers between them. It
 * overloads UserRateList by taking a set of ids instead of an edit flag. It derives that flag once
 * and hands it, with the rate state and callbacks, to every card.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.cyvolor.shikiapp.shared.models.states.UserRateState
import org.cyvolor.shikiapp.shared.models.states.UserRatesState
import org.cyvolor.shikiapp.shared.models.ui.UserRate
import org.cyvolor.shikiapp.shared.utils.enums.LinkedType
import org.cyvolor.shikiapp.shared.utils.navigation.Screen

@Composable
fun UserRateList(
    modifier: Modifier,
    rates: List<UserRate>,
    type: LinkedType,
    ratesState: UserRatesState,
    showEditCard: Set<Long>,
    rateState: UserRateState,
    getRate: (UserRate) -> Unit,
    increment: (Long) -> Unit,
    onNavigate: (Screen) -> Unit
) {
    // Cards are editable only while the set is empty. A single id in it turns off editing on every
    // card in the list, not just on a matching one.
    val editable = showEditCard.isEmpty()

    LazyColumn(
        modifier = modifier,
        userScrollEnabled = false,
        contentPadding = PaddingValues(
            horizontal = 16.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        items(rates) { rate ->
            UserRateCard(
                rate = rate,
                type = type,
                editable = editable,
                rateState = rateState,
                getRate = getRate,
                increment = increment,
                onNavigate = onNavigate
            )

            // Divider between rates, none after the last one
            if (rate != rates.lastOrNull()) {
                HorizontalDivider(
                    modifier = Modifier.padding(
                        horizontal = 12.dp
                    )
                )
            }
        }
    }
}
