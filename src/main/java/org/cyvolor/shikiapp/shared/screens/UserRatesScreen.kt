/*
 * Shows one user's anime or manga rate lists as a swipeable pager with one page per watch status,
 * plus a tab row, sort chips, search, pull to refresh and an edit dialog. UserRates collects the
 * response, list state, rates map, edited rate and linked type from UserRateViewModel, then picks
 * the whole screen by the response. On a successful load, each pager page gets its own status's
 * slice of the map and hands it to UserRateList. UserRateList picks a list or an adaptive grid and
 * draws one UserRateCard per rate, and each card ends with a Progress row. A single UserRateState
 * is passed down to every card, so any card can show whether its id is being edited or
 * incremented, and the same object also receives the model's UI events.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledIconToggleButton
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.models.states.UserRateState
import org.cyvolor.shikiapp.shared.models.states.rememberRateState
import org.cyvolor.shikiapp.shared.models.ui.UserRate
import org.cyvolor.shikiapp.shared.models.viewModels.UserRateViewModel
import org.cyvolor.shikiapp.shared.network.response.RatesResponse
import org.cyvolor.shikiapp.shared.ui.templates.AnimatedAsyncImage
import org.cyvolor.shikiapp.shared.ui.templates.DialogEditRate
import org.cyvolor.shikiapp.shared.ui.templates.ErrorScreen
import org.cyvolor.shikiapp.shared.ui.templates.LoadingScreen
import org.cyvolor.shikiapp.shared.ui.templates.NavigationIcon
import org.cyvolor.shikiapp.shared.ui.templates.ScaffoldSearchBar
import org.cyvolor.shikiapp.shared.ui.templates.VectorIcon
import org.cyvolor.shikiapp.shared.utils.enums.LinkedType
import org.cyvolor.shikiapp.shared.utils.enums.OrderRates
import org.cyvolor.shikiapp.shared.utils.enums.WatchStatus
import org.cyvolor.shikiapp.shared.utils.enums.WindowSize
import org.cyvolor.shikiapp.shared.utils.extensions.pairwise
import org.cyvolor.shikiapp.shared.utils.navigation.Screen
import org.cyvolor.shikiapp.shared.utils.rememberToastState
import org.cyvolor.shikiapp.shared.utils.ui.IWindowSize
import org.cyvolor.shikiapp.shared.utils.ui.rememberWindowSize
import org.jetbrains.compose.resources.stringResource

import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.text_empty
import shikiapp.composeapp.generated.resources.text_episodes
import shikiapp.composeapp.generated.resources.text_login
import shikiapp.composeapp.generated.resources.text_login_to_modify_lists
import shikiapp.composeapp.generated.resources.text_profile_closed
import shikiapp.composeapp.generated.resources.text_rate_chapters
import shikiapp.composeapp.generated.resources.text_rereading_format
import shikiapp.composeapp.generated.resources.text_rewatches_format
import shikiapp.composeapp.generated.resources.vector_add
import shikiapp.composeapp.generated.resources.vector_anime
import shikiapp.composeapp.generated.resources.vector_manga
import shikiapp.composeapp.generated.resources.vector_no_profile
import shikiapp.composeapp.generated.resources.vector_star

/**
 * Screen entry point: the view model owns all data and actions, and this function only wires flows
 * to widgets. onBack is used for the top-bar icon and the error screen only while model.editable
 * is false.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserRates(onNavigate: (Screen) -> Unit, onBack: () -> Unit) {
    val size = rememberWindowSize()
    val toast = rememberToastState()
    // The factory lambda runs only when no model exists yet for the current owner, so
    // recompositions reuse the same model and its SavedStateHandle.
    val model: UserRateViewModel = viewModel { UserRateViewModel(createSavedStateHandle()) }
    val response by model.response.collectAsStateWithLifecycle()
    val state by model.ratesState.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Page index i stands for WatchStatus.entries[i] everywhere below (tabs, rates lookup, scroll
    // states), so the page count must equal the number of statuses.
    val pagerState = rememberPagerState(
        initialPage = preferences.userRatesStartWatchStatus.ordinal,
        pageCount = { WatchStatus.entries.count() }
    )
    // One remembered scroll state per status, indexed like the pages; the remember calls match up
    // by position, which stays stable because the enum's entry count never changes at runtime.
    val listStates = WatchStatus.entries.map { rememberLazyListState() }
    val gridStates = WatchStatus.entries.map { rememberLazyGridState() }
    val rateState = rememberRateState()
    val rates by model.rates.collectAsStateWithLifecycle()
    val newRate by model.newRate.collectAsStateWithLifecycle()
    val type by model.type.collectAsStateWithLifecycle()

    // When the linked type switches between anime and manga, the pager jumps back to the start
    // status stored in preferences; each emission is split into its previous and current type, and
    // only a real change triggers the jump.
    LaunchedEffect(Unit) {
        snapshotFlow { type }
            .pairwise()
            .collectLatest { (previous, current) ->
                if (previous != current) {
                    pagerState.scrollToPage(preferences.userRatesStartWatchStatus.ordinal)
                }
            }
    }

    // Only a change of the search query scrolls every page back to its first item, so matches
    // start at the top; sort, refresh or dialog changes keep each page's position. A request
    // does not wait for a layout, so pages that were never laid out take it when they first are.
    LaunchedEffect(Unit) {
        snapshotFlow { state }
            .pairwise()
            .collectLatest { (previous, current) ->
                if (previous.search != current.search) {
                    listStates.forEach { listState -> listState.requestScrollToItem(0) }
                    gridStates.forEach { gridState -> gridState.requestScrollToItem(0) }
                }
            }
    }

    // Keyed on the flow itself, so a different flow instance restarts collection. Each event goes
    // with the toast state to rateState.onUiEvent, and collectLatest cancels a handler that is
    // still running when a newer event arrives.
    LaunchedEffect(model.rateUiEvent) {
        model.rateUiEvent.collectLatest { event ->
            rateState.onUiEvent(event, toast)
        }
    }

    // Unlogged and Error replace the whole screen. Success, Loading and NoAccess share the
    // refreshable search scaffold, and the inner when below picks its body.
    when (response) {
        RatesResponse.Unlogged -> UnloggedScreen(onNavigate)

        // takeIf yields null when the model is editable, so the error screen then gets no back
        // action.
        RatesResponse.Error -> ErrorScreen(
            retry = { model.loadRates() },
            back = onBack.takeIf { !model.editable }
        )

        is RatesResponse.Success, RatesResponse.Loading, RatesResponse.NoAccess -> PullToRefreshBox(
            isRefreshing = state.isRefreshing,
            onRefresh = { model.reload() },
            modifier = Modifier.fillMaxSize()
        ) {
            // Typing goes to onSearchChange; the resulting change in state.search is what the
            // scroll-reset effect above reacts to. The bar is only enabled once rates have loaded.
            ScaffoldSearchBar(
                query = state.search,
                onQueryChange = model::onSearchChange,
                navigation = {
                    if (!model.editable) {
                        NavigationIcon(onBack)
                    }
                },
                actions = {
                    if (model.editable && response is RatesResponse.Success) {
                        // The anime and manga toggles appear only for an editable, loaded list.
                        // Each one selects its own type, and checked mirrors the current type, so
                        // exactly one of them is on.
                        FilledIconToggleButton(
                            checked = type == LinkedType.ANIME,
                            onCheckedChange = { model.setLinkedType(LinkedType.ANIME) },
                            content = { VectorIcon(Res.drawable.vector_anime) }
                        )
                        FilledIconToggleButton(
                            checked = type == LinkedType.MANGA,
                            onCheckedChange = { model.setLinkedType(LinkedType.MANGA) },
                            content = { VectorIcon(Res.drawable.vector_manga) }
                        )
                    }
                },
                enabled = response is RatesResponse.Success,
                content = {
                    when (val response = response) {
                        is RatesResponse.Loading -> LoadingScreen()
                        is RatesResponse.NoAccess -> {
                            // The closed-profile message fills the content area in place of tabs
                            // and pages.
                            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                Text(text = stringResource(Res.string.text_profile_closed))
                            }
                        }

                        else -> Column {
                            // The indicator follows currentPage, while each tab's selected flag
                            // uses targetPage, so a tab highlights as soon as a swipe or animation
                            // heads toward its page.
                            PrimaryScrollableTabRow(
                                selectedTabIndex = pagerState.currentPage,
                                edgePadding = 8.dp,
                            ) {
                                WatchStatus.entries.forEach { status ->
                                    val selected = pagerState.targetPage == status.ordinal
                                    Tab(
                                        selected = selected,
                                        onClick = {
                                            scope.launch {
                                                // animateScrollToPage suspends, so the tab click
                                                // launches it in the composition-bound scope, and it
                                                // is cancelled if this screen leaves composition.
                                                pagerState.animateScrollToPage(status.ordinal)
                                            }
                                        },
                                        text = {
                                            Text(
                                                buildString {
                                                    // The title text depends on both the type and the
                                                    // status, so anime and manga get their own wording.
                                                    // When the preference is on and the map holds that
                                                    // status, the count is appended: a list of 12 gives
                                                    // " (12)". A missing key adds nothing.
                                                    append(stringResource(type.getWatchStatusTitle(status)))
                                                    if (preferences.showUserRateListSize)
                                                        rates[status]?.let { list ->
                                                            append(" (${list.size})")
                                                        }
                                                }
                                            )
                                        }
                                    )
                                }
                            }
                            LazyRow(
                                contentPadding = PaddingValues(horizontal = 16.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // One chip per sort order, keyed by its name. A chip shows as
                                // selected when state.order matches it, and its label wording
                                // depends on the current type.
                                items(OrderRates.entries, key = { it.name }) { order ->
                                    FilterChip(
                                        selected = state.order == order,
                                        onClick = {
                                            model.setSortValue(order)
                                        },
                                        label = {
                                            Text(stringResource(order.getTitle(type)))
                                        }
                                    )
                                }
                            }
                            // weight(1f) gives the pager all the column height left below the tabs
                            // and chips. For page 2, for example, it passes
                            // WatchStatus.entries[2]'s rates (or an empty list), listStates[2] and
                            // gridStates[2].
                            HorizontalPager(
                                state = pagerState,
                                modifier = Modifier.weight(1f),
                            ) { index ->
                                UserRateList(
                                    userRate = rates.getOrDefault(
                                        WatchStatus.entries[index],
                                        emptyList()
                                    ),
                                    userRateState = rateState,
                                    listState = listStates[index],
                                    gridState = gridStates[index],
                                    getRate = { rate -> model.getRate(rate) },
                                    type = type,
                                    editable = model.editable,
                                    size = size,
                                    onIncrement = { id -> model.increment(id) },
                                    onNavigate = onNavigate
                                )
                            }
                        }
                    }
                }
            )
        }
    }
    // The dialog sits outside the response branches, so it draws over whichever screen is showing
    // whenever state.showDialog is true. Dismissing it goes through toggleDialog.
    if (state.showDialog) {
        DialogEditRate(
            newRate = newRate,
            type = type,
            editable = true,
            onEvent = model::onEvent,
            actionButton = model::update,
            onDelete = model::delete,
            onDismiss = model::toggleDialog
        )
    }
}

/**
 * Shown when no user is signed in: an icon, a message, and a button that navigates to the profile
 * screen.
 */
@Composable
private fun UnloggedScreen(onNavigate: (Screen) -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 8.dp, vertical = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            VectorIcon(
                Res.drawable.vector_no_profile,
                modifier = Modifier.size(96.dp)
            )
            Text(
                text = stringResource(Res.string.text_login_to_modify_lists),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge,
            )
            FilledTonalButton(onClick = {
                onNavigate(Screen.Profile)
            }) {
                Text(stringResource(Res.string.text_login))
            }
        }
    }
}

/**
 * Draws the episode or chapter progress for a rate. With 5 watched and fullEpisodes "12", intFull
 * is 12, the text reads "5 / 12" and the bar fills 5/12 ≈ 0.42. A total that is not a number gives
 * "5 / ?" and a null progress, so the bar shows a 0.05 sliver. A total of 0 gives 0f, so the
 * division never happens.
 */
@Composable
private fun Progress(
    rate: UserRate,
    type: LinkedType,
    editable: Boolean,
    state: UserRateState,
    onIncrement: (Long) -> Unit
) {
    // While this id is being incremented, a spinner replaces the plus button, so the button cannot
    // be pressed again.
    val incrementing = state.isIncrementing(rate.id)
    val watchRate = if (type == LinkedType.ANIME) rate.episodes else rate.chapters
    val watchFull = if (type == LinkedType.ANIME) rate.fullEpisodes else rate.fullChapters
    val intFull = watchFull.toIntOrNull()
    val progressText = "$watchRate / ${intFull ?: "?"}"
    val progress = intFull?.run { if (this > 0) watchRate / this.toFloat() else 0f }
    Column {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(if (type == LinkedType.ANIME) Res.string.text_episodes else Res.string.text_rate_chapters),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall
            )
            Spacer(Modifier.weight(1f))
            Text(
                text = progressText,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Bold)
            )
        }
        Spacer(Modifier.height(4.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The lambda clamps progress to 0..1, so counts above the total, such as 14 of 12,
            // show a full bar. Without a stop indicator, the bar ends cleanly at the clipped round
            // edge.
            LinearProgressIndicator(
                progress = { progress?.coerceIn(0f, 1f) ?: 0.05f },
                modifier = Modifier
                    .weight(1f)
                    .height(8.dp)
                    .clip(CircleShape),
                drawStopIndicator = {}
            )
            // The increment button exists only for editable lists and rates whose status string
            // equals WATCHING in any letter case. AnimatedContent crossfades between the button
            // and the spinner as incrementing flips.
            if (editable && rate.status.equals("WATCHING", ignoreCase = true)) {
                AnimatedContent(incrementing) { animated ->
                    if (animated) {
                        CircularProgressIndicator(modifier = Modifier.size(32.dp))
                    } else {
                        FilledTonalIconButton(
                            onClick = {
                                onIncrement(rate.id)
                            },
                            modifier = Modifier.size(32.dp)
                        ) {
                            VectorIcon(Res.drawable.vector_add)
                        }
                    }
                }
            }
        }
    }
}

/**
 * One rate card. A tap opens the content page chosen by type.navigateTo, and a long press asks the
 * model for the rate to edit, but only on editable lists. Both gestures are disabled while this id
 * is being edited, and a bar overlays the card's top edge during that time.
 */
@Composable
fun UserRateCard(
    rate: UserRate,
    type: LinkedType,
    editable: Boolean,
    rateState: UserRateState,
    modifier: Modifier = Modifier,
    getRate: (UserRate) -> Unit,
    increment: (Long) -> Unit,
    onNavigate: (Screen) -> Unit,
) {
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        // IntrinsicSize.Min makes the row as tall as its tallest child, usually the poster. That
        // gives the text column a definite height, so its weighted spacer can push Progress down
        // to the poster's bottom edge.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .height(IntrinsicSize.Min)
                .combinedClickable(
                    enabled = !rateState.isEditing(rate.id),
                    onLongClick = { if (editable) getRate(rate) },
                    onClick = { onNavigate(type.navigateTo(rate.contentId)) }
                )
                .padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // At 110dp wide with a 2:3 ratio, the poster is about 165dp tall; Crop fills that box
            // and cuts off any overflow.
            AnimatedAsyncImage(
                url = rate.poster,
                modifier = Modifier
                    .width(110.dp)
                    .aspectRatio(2f / 3f)
                    .clip(MaterialTheme.shapes.medium)
                    .border(
                        width = 0.5.dp,
                        color = MaterialTheme.colorScheme.onSurface,
                        shape = MaterialTheme.shapes.medium
                    ),
                contentScale = ContentScale.Crop,
            )
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
            ) {
                Text(
                    text = rate.title,
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontWeight = FontWeight.Bold,
                        lineHeight = 22.sp
                    ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = stringResource(rate.kindString),
                    style = MaterialTheme.typography.bodySmall.copy(
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                )
                Spacer(Modifier.height(4.dp))
                // The rewatch line picks its wording from the rate's own kind rather than the
                // screen's type, and passes the rewatch count as the format argument.
                if (rate.rewatchExists) {
                    Text(
                        text = stringResource(
                            if (rate.kindEnum.linkedType == LinkedType.ANIME) Res.string.text_rewatches_format else Res.string.text_rereading_format,
                            rate.rewatches
                        ),
                        style = MaterialTheme.typography.bodySmall.copy(
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.W500
                        ),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                }
                Spacer(Modifier.height(8.dp))
                // The star and score row is omitted for a score of 0 or less.
                if (rate.score > 0) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        VectorIcon(
                            Res.drawable.vector_star,
                            modifier = Modifier.size(18.dp),
                            tint = Color(0xFFFFC319)
                        )
                        Spacer(Modifier.width(4.dp))
                        Text(
                            text = rate.scoreString,
                            style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold)
                        )
                    }
                }
                // Takes all the spare column height, so Progress sits at the bottom whatever the
                // lengths of the title and kind lines.
                Spacer(Modifier.weight(1f))
                Progress(
                    rate = rate,
                    type = type,
                    editable = editable,
                    state = rateState,
                    onIncrement = increment
                )
            }
        }
        // The overlay bar fades in and out with the editing flag; the Box aligns it to the card's
        // top-start corner.
        AnimatedVisibility(
            visible = rateState.isEditing(rate.id),
            modifier = Modifier,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
    }
}

/**
 * Lays out one status page.
 */
@Composable
private fun UserRateList(
    userRate: List<UserRate>,
    userRateState: UserRateState,
    listState: LazyListState,
    gridState: LazyGridState,
    getRate: (UserRate) -> Unit,
    type: LinkedType,
    editable: Boolean,
    size: IWindowSize,
    onIncrement: (Long) -> Unit,
    onNavigate: (Screen) -> Unit,
) {
    // The empty message sits in a scrollable box, so the page still has a scrollable child and the
    // pull-down gesture can reach the surrounding PullToRefreshBox.
    if (userRate.isEmpty()) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(Res.string.text_empty),
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    } else if (size.isCompact()) {
        // Compact windows get a single column that keeps its scroll position in this status's
        // listState.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
        ) {
            // Keys by id keep each card's identity across sorting and filtering; LazyColumn throws
            // if two rates share an id.
            items(userRate, key = { it.id }) { rate ->
                UserRateCard(
                    rate = rate,
                    type = type,
                    editable = editable,
                    rateState = userRateState,
                    getRate = getRate,
                    increment = onIncrement,
                    onNavigate = onNavigate
                )
                // A faint divider goes after every card except the last one in the list.
                if (rate != userRate.last()) {
                    HorizontalDivider(
                        modifier = Modifier
                            .padding(horizontal = 36.dp, vertical = 8.dp)
                            .alpha(0.4f),
                        thickness = 0.5.dp
                    )
                }
            }
        }
    } else {
        // Wider windows get a grid whose column count comes from the minimum cell width: 220dp on
        // MEDIUM, 300dp otherwise. For example, a 700dp page leaves 668dp after padding, and (668
        // + 16) / (220 + 16) gives 2 columns.
        LazyVerticalGrid(
            modifier = Modifier.fillMaxSize(),
            columns = GridCells.Adaptive(
                when (size.windowSize) {
                    WindowSize.MEDIUM -> 220.dp
                    else -> 300.dp
                }
            ),
            state = gridState,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Grid items use the same id keys as the list, and the scroll position lives in this
            // status's gridState, so it is kept apart from the list mode's state.
            items(userRate, key = { it.id }) { rate ->
                UserRateCard(
                    rate = rate,
                    type = type,
                    editable = editable,
                    rateState = userRateState,
                    getRate = getRate,
                    increment = onIncrement,
                    onNavigate = onNavigate
                )
            }
        }
    }
}
