/*
 * Shared Compose helpers: navigation that keeps home as the back-stack anchor, a one-shot activity
 * launch, a permission launcher reduced to one flag, and link-styled text.
 */
package com.example.controlacceso.presenter.shared

import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.navigation.NavHostController
import com.example.controlacceso.presenter.home.HOME_ROUTE
import com.example.controlacceso.presenter.style.Colors

// Navigates to the route, popping back to "home" while keeping its saved state.
fun NavHostController.cleanNavigate(route: String) {
  navigate(route) {
    // If the route is already on top, it is reused rather than stacked twice.
    launchSingleTop = true
    // Restores state saved earlier for this route by a popUpTo with saveState.
    restoreState = true
    popUpTo(HOME_ROUTE) { saveState = true }
  }
}

@Composable
fun goToActivity(intent: Intent) {
  val context = LocalContext.current
  // Keyed on Unit, the activity starts once on entering composition; recomposition or a new intent
  // does not relaunch it.
  LaunchedEffect(Unit) { context.startActivity(intent) }
}

// Reports true only when every requested permission was granted.
@Composable
fun rememberPermissions(onResult: (Boolean) -> Unit): ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>> {
  // all() on an empty result map is true, so a request with no permissions reports success.
  return rememberLauncherForActivityResult(
    ActivityResultContracts.RequestMultiplePermissions(),
    onResult = { results -> onResult(results.all { it.value }) }
  )
}

@Composable
fun String.hyperlinkStyle(size: TextUnit): AnnotatedString {
  return buildAnnotatedString {
    append(this@hyperlinkStyle)
    // The span runs from 0 to the string's length; an empty string gets an empty span.
    addStyle(
      style = SpanStyle(
        color = Colors.Accent,
        fontSize = size,
        textDecoration = TextDecoration.Underline
      ), start = 0, end = this@hyperlinkStyle.length
    )
  }
}
