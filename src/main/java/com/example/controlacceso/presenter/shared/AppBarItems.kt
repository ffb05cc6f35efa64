package com.example.controlacceso.presenter.shared

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.example.controlacceso.R
import com.example.controlacceso.presenter.config.CONFIG_ROUTE
import com.example.controlacceso.presenter.spectacles.SPECTACLES_ROUTE

/**
 * Opciones del menú de la barra, con la ruta a la que llevan y su texto.
 */
enum class MenuOption(val route: String, val label: String) {
    Spectacles(SPECTACLES_ROUTE, "Espectáculos"),
    Configuration(CONFIG_ROUTE, "Configuración"),
    Logout("logout", "Cerrar sesión")
}

@Composable
fun appBarTitle() {
    Text(stringResource(R.string.app_name))
}

@Composable
fun optionsButtonIcon() {
    Icon(Icons.Filled.MoreVert, contentDescription = "Menú")
}

@Composable
fun optionItemText(option: MenuOption) {
    Text(option.label)
}

/**
 * Cierra el menú y avisa la ruta de la opción elegida.
 */
fun optionItemClick(onClick: (String) -> Unit, option: MenuOption, expanded: MutableState<Boolean>): () -> Unit = {
    expanded.value = false
    onClick(option.route)
}

/**
 * La opción de cerrar sesión pide confirmación; las demás navegan a su ruta.
 */
fun fullAppBarClick(onLogout: () -> Unit, onNavigate: (String) -> Unit): (String) -> Unit = { route ->
    if (route == MenuOption.Logout.route) onLogout() else onNavigate(route)
}
