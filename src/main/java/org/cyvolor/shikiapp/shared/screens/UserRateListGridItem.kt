/*
 * Lays out user rates as a fixed-column card grid, with one Card around a UserRateCard for each
 * rate. The column count comes from the rates state. The edit flag, the current rate state and the
 * three callbacks pass to every card unchanged, so reading, incrementing and navigating are
 * handled by whatever the caller supplies.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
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
    editable: Boolean,
    rateState: UserRateState,
    getRate: (UserRate) -> Unit,
    increment: (Long) -> Unit,
    onNavigate: (Screen) -> Unit
) {
  LazyVerticalGrid(
      modifier = modifier,
      columns = GridCells.Fixed(3 - ratesState.packed.devicePadding.rem),
      verticalArrangement = Arrangement.spacedBy(8.dp),
      horizontalArrangement = Arrangement.spacedBy(8.dp),
      contentPadding = PaddingValues(
          horizontal = 16.dp,
          vertical = 8.dp,
      ),
      userScrollEnabled = false,
  ) {
    // The order of the rates list sets the grid order, filled row by row from left to right.
    items(rates) { rate ->
      Card(
          shape = MaterialTheme.shapes.medium,
          elevation = CardDefaults.cardElevation(
              defaultElevation = 2.dp,
          ),
          colors = CardDefaults.cardColors(
              containerColor = MaterialTheme.colorScheme.surfaceContainerLow
          )
      ) {
        UserRateCard(
            rate = rate,
            type = type,
            editable = editable,
            rateState = rateState,
            getRate = getRate,
            increment = increment,
            onNavigate = onNavigate,
        )
      }
    }
  }
}
