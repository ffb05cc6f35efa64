/*
 * Builds the Compose login screen: two input fields write into local user and password state, and
 * the send button passes both, with the current context, to the view model's authenticate. The
 * screen collects the view model's state flow and turns each state into a caller callback
 * (loading, completion, or an error string resolved from a resource id) or into launching an
 * update intent. The password field shows or masks its text through a checkbox placed in the
 * field's supporting slot. Each InputField keeps its own text and reports every edit upward, so
 * the parent only receives values and never writes them back.
 */
package com.example.controlacceso.presenter.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import com.example.controlacceso.R
import com.example.controlacceso.presenter.shared.goToActivity
import com.example.controlacceso.presenter.style.Colors
import com.example.controlacceso.presenter.style.Dimens
import org.koin.androidx.compose.koinViewModel

@Composable
fun LoginScreen(
    viewModel: LoginViewModel = koinViewModel(),
    onComplete: () -> Unit,
    onError: (String) -> Unit,
    onLoading: (Boolean) -> Unit,
) {
    // These hold only the latest values reported by the fields; the fields do not read them, so
    // changing these would not change what is shown.
    var user by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    // The null initial value falls to the else branch, so no callback fires before the flow's
    // first emission.
    val state by viewModel.stateFlow().collectAsState(initial = null)
    val context = LocalContext.current

    // This runs during composition rather than in an effect, so the matching callback runs again
    // each time this scope recomposes while the state is unchanged.
    with(state) {
        when (this) {
            is LoginViewModel.State.Loading -> onLoading(true)
            is LoginViewModel.State.Authenticated -> onComplete()
            is LoginViewModel.State.Message -> onError(stringResource(this.msg))
            is LoginViewModel.State.UpdateRequired -> goToActivity(this.intent)
            else -> Unit
        }
    }

    Column(modifier = Modifier
        .padding(Dimens.PADDING_LARGE)
        .fillMaxSize()
    ) {
        Text(
            text = stringResource(R.string.app_name).uppercase(),
            modifier = Modifier.fillMaxWidth(),
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium
        )
        // weight(1f) gives this column all the height left between the title and the button, and
        // its centered arrangement keeps the two fields in the middle of that space.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(Color.White),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // User Field
            InputField(placeholder = stringResource(R.string.input_user), onValue = {
                user = it
            }) {
                // The icon is decorative, so it has no content description.
                Icon(painter = painterResource(id = R.drawable.ic_user), contentDescription = null)
            }

            // Password Field
            PasswordField(placeholder = stringResource(R.string.input_password), onValue = {
                password = it
            })
        }

        // Send Button
        Button(
            onClick = { viewModel.authenticate(user, password, context) },
            modifier = Modifier.fillMaxWidth(),
            shape = RectangleShape,
            content = { Text(text = stringResource(R.string.menu_entry)) }
        )
    }
}

/**
 * The visible flag starts false, so the password is masked until the checkbox reports true; the
 * visual transformation only changes what is drawn, not the value passed to onValue.
 */
@Composable
fun PasswordField(placeholder: String, onValue: (String) -> Unit) {
    var visible by remember { mutableStateOf(false) }

    InputField(
        placeholder = placeholder,
        onValue = onValue,
        visual = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
        support = { PasswordCheck(onChange = { visible = it }) },
        icon = { Icon(painter = painterResource(id = R.drawable.ic_lock), contentDescription = null) },
    )
}

/**
 * The field keeps its text in its own remembered state and forwards each new string to onValue, so
 * a caller cannot clear or prefill it. When support is null, no supporting text is shown;
 * singleLine keeps the input to one line.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InputField(
    modifier: Modifier = Modifier.fillMaxWidth(),
    placeholder: String, onValue: (String) -> Unit,
    visual: VisualTransformation = VisualTransformation.None,
    support: (@Composable () -> Unit)? = null,
    icon: @Composable () -> Unit,
) {
    var value by remember { mutableStateOf("") }
    TextField(
        value = value,
        onValueChange = { value = it; onValue(it) },
        modifier = modifier,
        textStyle = MaterialTheme.typography.displayLarge,
        placeholder = { Text(text = placeholder, style = MaterialTheme.typography.displayLarge) },
        leadingIcon = icon,
        supportingText = support,
        visualTransformation = visual,
        singleLine = true,
        colors = Colors.inputTextColors(),
    )
}

/**
 * The checkbox keeps its own checked flag, which starts false like PasswordField's visible flag.
 * The two stay in step because this callback is the only thing that changes visible.
 */
@Composable
fun PasswordCheck(onChange: (Boolean) -> Unit) {
    var checked by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The local state must be updated here as well as reported, or the box would not redraw as
        // checked.
        Checkbox(checked = checked, onCheckedChange = { checked = it; onChange(it) }, colors = CheckboxDefaults.colors(
            uncheckedColor = Colors.Placeholder)
        )
        Text(
            text = stringResource(R.string.input_password_hint),
            style = MaterialTheme.typography.labelSmall
        )
    }
}
