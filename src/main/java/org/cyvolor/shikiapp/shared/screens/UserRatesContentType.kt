/*
 * Renders a horizontally scrolling row of filter chips, one for each rate ordering, with the chip
 * for the current order marked selected. Selection, labels and the icon are read from the passed
 * states on each composition, and clicks go to the view model.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.cyvolor.shikiapp.shared.models.states.UserRatesState
import org.cyvolor.shikiapp.shared.models.viewModels.UserRateViewModel
import org.cyvolor.shikiapp.shared.ui.templates.VectorIcon
import org.cyvolor.shikiapp.shared.utils.enums.LinkedType
import org.cyvolor.shikiapp.shared.utils.enums.OrderRates
import org.jetbrains.compose.resources.stringResource

@Composable
fun UserRatesChipList(
    modifier: Modifier = Modifier,
    ratesStateDelegate: State<UserRatesState>,
    typeDelegate: State<LinkedType>,
    model: UserRateViewModel,
) {
  // The start inset sits on the row itself, while the end inset is content padding, so the last
  // chip can scroll clear of the right edge.
  LazyRow(
      modifier = modifier.padding(start = 16.dp),
      contentPadding = PaddingValues(end = 16.dp),
      horizontalArrangement = Arrangement.spacedBy(8.dp),
  ) {
    // Chips follow the declaration order of the enum entries.
    items(OrderRates.entries) { order ->
      val isSelected = ratesStateDelegate.value.order == order
      FilterChip(
          selected = isSelected,
          onClick = { model.chipClick(order) },
          label = {
            // Manga falls back to the common title when it has no own one
            Text(
                stringResource(
                    if (typeDelegate.value == LinkedType.ANIME) order.title
                    else order.titleManga ?: order.title
                )
            )
          },
          leadingIcon = {
            if (isSelected) VectorIcon(ratesStateDelegate.value.direction.icon)
          }
      )
    }
  }
}
