/*
 * Builds the screen's top app bar in Compose. AppBar wraps a Material 3 TopAppBar with a shared
 * title and the actions the caller passes in. SimpleAppBar's only action is a configuration menu.
 * FullAppBar reads the current configuration from a composition local to draw a connection-status
 * dot next to a three-entry menu. OptionsMenu keeps its own open/closed flag and flips it through
 * the private toggle extension.
 */
package com.example.controlacceso.presenter.shared

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import com.example.controlacceso.presenter.home.LocalConfigComposition
import com.example.controlacceso.presenter.style.Colors
import com.example.controlacceso.presenter.style.Dimens
import com.example.controlacceso.remote.response.ConnectionMode

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppBar(
    actions: @Composable RowScope.() -> Unit
) {
    TopAppBar(
        title = { appBarTitle() },
        actions = actions
    )
}

@Composable
fun SimpleAppBar(
    onNavigate: (String) -> Unit
) {
    AppBar(
        actions = { OptionsMenu(listOf(MenuOption.Configuration), onNavigate) }
    )
}

@Composable
fun FullAppBar(
    onNavigate: (String) -> Unit,
    onLogout: () -> Unit
) {
    // The combined click handler is remembered against both callbacks, so it is rebuilt only when
    // onLogout or onNavigate changes.
    AppBar(
        actions = {
            val configState = LocalConfigComposition.current
            ConnectionIndicator(
                configState.connection,
                configState.connectionStatus
            )
            OptionsMenu(
                listOf(MenuOption.Spectacles, MenuOption.Configuration, MenuOption.Logout),
                remember(onLogout, onNavigate) { fullAppBarClick(onLogout, onNavigate) }
            )
        }
    )
}

@Composable
fun ConnectionIndicator(
    connection: String,
    status: Boolean,
) {
    // Offline, online with a failed status, or online and working
    val statusColor by animateColorAsState(
        when {
            // OFFLINE wins regardless of status. ONLINE with status false shows the error colour,
            // and every other combination falls to the online colour, including an unrecognised
            // mode string.
            connection == ConnectionMode.OFFLINE.name -> Colors.CONNECTION_OFFLINE
            connection == ConnectionMode.ONLINE.name && !status -> Colors.CONNECTION_ERROR
            else -> Colors.CONNECTION_ONLINE
        }
    )
    // A circle of fixed size whose fill animates between the three colours whenever connection or
    // status changes.
    Box(
        modifier = Modifier
            .size(Dimens.APPBAR_STATUS_HEIGHT)
            .clip(CircleShape)
            .background(statusColor)
    )
}

@Composable
fun OptionsMenu(
    items: List<MenuOption>,
    onClick: (String) -> Unit
) {
    // Each OptionsMenu instance remembers its own flag, starting closed.
    val expanded = remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = {
            expanded.toggle()
        }) { optionsButtonIcon() }
        // Dismissing, such as an outside tap, toggles the flag back to closed.
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = {
                expanded.toggle()
            },
            modifier = Modifier.background(Color.White)
        ) {
            // Each item's handler is remembered per action and also receives the expanded state
            // along with onClick.
            items.forEach { action ->
                DropdownMenuItem(
                    text = { optionItemText(action) },
                    onClick = remember(expanded, onClick, action) { optionItemClick(onClick, action, expanded) },
                    colors = MenuDefaults.itemColors(textColor = Color.Black)
                )
            }
        }
    }
}

/**
 * Flips the flag in place, so the icon, dismiss and item handlers can all share one state object.
 */
private fun MutableState<Boolean>.toggle() {
    value = !value
}
