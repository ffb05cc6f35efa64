/*
 * Home screen of the access-control app: the user picks a reading mode in a tab row, then scans a
 * barcode with the camera or types a code, and the code with that mode goes to
 * ScanViewModel.checkCode. The view model's flows for scan state, entry count and last sync time
 * are collected here and drive the screen. The scan state colours the status square, picks the
 * seat, error or placeholder panel, and shows the holder's name. readingMode and the manual-entry
 * flag live only in HomeScreen's state. Tab changes are also reported upward through
 * readModeChanged. The screen stacks three weighted sections.
 */
package com.example.controlacceso.presenter.home

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.controlacceso.R
import com.example.controlacceso.local.db.Access
import com.example.controlacceso.presenter.shared.SizeableText
import com.example.controlacceso.presenter.shared.hyperlinkStyle
import com.example.controlacceso.presenter.style.Colors
import com.example.controlacceso.presenter.style.Dimens
import com.example.controlacceso.remote.response.ReadingMode
import com.example.controlacceso.util.VALUES
import com.example.controlacceso.util.toDateFormat
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import org.koin.androidx.compose.koinViewModel

/**
 * Weight 1 lets each AccessCounterColumn take an equal share of its row, and lets UserInfo take
 * the free space in the bottom section.
 */
private const val FULL_WEIGHT_RATIO = 1f

//ratio over the full height of the screen
private const val INFO_CONTAINER_RATIO = .7f
//size ratio for the container
private const val SIZE_RATIO_SQUARE = 1f

/**
 * The three sections are weighted 3:4:3, so the middle data area gets 4/10 of the height and each
 * outer section gets 3/10.
 */
private const val SECTION_SIZE_LARGE = 4f

private const val SECTION_SIZE_SMALL = 3f

@Composable
fun HomeScreen(
    viewModel: ScanViewModel = koinViewModel(),
    readModeChanged: (ReadingMode) -> Unit
) {
    // Held with remember, so the mode resets to INGRESO whenever HomeScreen enters composition
    // again. The parent hears of the mode only through later tab clicks, not this initial value.
    var readingMode by remember { mutableStateOf(ReadingMode.INGRESO) }
    var isManualEntry by remember { mutableStateOf(false) }
    // Shown until the flows emit. A syncTime of 0 makes SyncInfo show the app name instead of a
    // sync time.
    val syncTime by viewModel.syncTime.collectAsStateWithLifecycle(initialValue = 0L)
    val entries by viewModel.entriesQty.collectAsStateWithLifecycle(initialValue = 0)
    // No initial value is passed here, unlike the two lines above, because this collector reads
    // the current value of the flow that stateFlow() returns.
    val scanState by viewModel.stateFlow().collectAsStateWithLifecycle()

    // Confirm, cancel and dismiss all call this lambda, so the flag is always cleared. Cancel and
    // dismiss pass an empty string, which validateCode ignores.
    if (isManualEntry) {
        ManualEntryDialog { ticket ->
            isManualEntry = false
            // Uses the mode selected when the dialog is confirmed, not the one when it opened.
            validateCode(viewModel, readingMode, ticket)
        }
    }

    Column(modifier = Modifier.fillMaxWidth()) {
        // division in 3 section
        Column(modifier = Modifier.weight(SECTION_SIZE_SMALL)) {
            //tab menu
            ModeSelectionTab(readingMode) { mode ->
                readModeChanged(mode)
                // The parent is notified before local state changes, so both see the same new mode
                // in this click.
                readingMode = mode
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = Dimens.PADDING_LARGE,
                        top = Dimens.PADDING_MEDIUM,
                        end = Dimens.PADDING_LARGE,
                        bottom = 0.dp
                    ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // aspectRatio 1 makes the status box and the counter square. SpaceBetween pushes
                // them to opposite edges of the row.
                ReadStatus(scanState, Modifier.aspectRatio(SIZE_RATIO_SQUARE))
                //entries counter
                EntriesCounter(entries, Modifier.aspectRatio(SIZE_RATIO_SQUARE))
            }
        }
        //data area
        Column(modifier = Modifier.weight(SECTION_SIZE_LARGE)) {
            // Fades between panels on each scan-state change. A Success whose access has no seat
            // (hasSeat() false) falls through to EmptyInfo, so it looks the same as no scan.
            Crossfade(targetState = scanState) { result ->
                if (result is ScanResult.Success && result.access.hasSeat()) {
                    AccessInfo(result.access)
                } else if (result is ScanResult.Error) {
                    ErrorInfo(
                        result.errorMessage(LocalContext.current),
                        result.errorDescription(LocalContext.current)
                    )
                } else {
                    EmptyInfo()
                }
            }
            // Only sets the flag; the dialog itself is composed at the top of HomeScreen.
            ManualEntryButton {
                isManualEntry = true
            }
        }
        //read button container
        Column(
            modifier = Modifier
                .weight(SECTION_SIZE_SMALL)
                .padding(start = Dimens.PADDING_LARGE, end = Dimens.PADDING_LARGE),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start
        ) {
            // When shown, UserInfo takes the free weight of this column. When it is absent,
            // Arrangement.Bottom still keeps the button and the sync label at the bottom.
            UserInfo(scanState)
            // read button
            ScanButton { validateCode(viewModel, readingMode, it) }
            //info sync
            SyncInfo(syncTime)
        }
    }
}

/**
 * Drops empty codes: a cancelled dialog or a scan with no contents arrives here as "".
 * Whitespace-only input is still sent.
 */
private fun validateCode(
    viewModel: ScanViewModel,
    readingMode: ReadingMode,
    code: String
) {
    if (code.isNotEmpty()) {
        viewModel.checkCode(code, readingMode)
    }
}


@Composable
fun ModeSelectionTab(readingMode: ReadingMode, onSelected: (ReadingMode) -> Unit) {
    // Two config fields are read: allowReentry here and useCamera in ScanButton.
    val config = LocalConfigComposition.current
    // Index 0 is INGRESO and index 1 is any other mode. The indicator uses the same mapping, so
    // tab and indicator stay in step.
    TabRow(
        selectedTabIndex = if (readingMode == ReadingMode.INGRESO) 0 else 1,
        containerColor = Colors.TAB_BACKGROUND_COLOR,
        indicator = { tabPositions ->
            TabRowDefaults.SecondaryIndicator(
                modifier = Modifier.tabIndicatorOffset(
                    tabPositions[(if (readingMode == ReadingMode.INGRESO) 0 else 1)]
                ),
                color = Colors.Accent
            )
        },
        divider = {}
    ) {
        //Entries
        Tab(selected = readingMode == ReadingMode.INGRESO,
            onClick = { onSelected(ReadingMode.INGRESO) },
            text = { Text(stringResource(id = R.string.StrAsignarAsiento)) }
        )
        //Partial exits
        Tab(
            selected = readingMode == ReadingMode.SALIDA_TEMPORAL,
            enabled = config.allowReentry,
            onClick = { onSelected(ReadingMode.SALIDA_TEMPORAL) },
            text = {
                Text(
                    stringResource(
                        id = if (config.allowReentry) R.string.StrLecturaSalida
                        else R.string.StrLecturaSalidaFinal
                    )
                )
            }
        )
    }
}

@Composable
fun ReadStatus(status: ScanResult, modifier: Modifier = Modifier) {
    // Animates between three colours. Any state other than Error or Success, such as None, gets
    // the neutral colour.
    val statusColor by animateColorAsState(
        targetValue = when (status) {
            is ScanResult.Error -> Colors.READ_STATUS_ERROR
            is ScanResult.Success -> Colors.READ_STATUS_SUCCESS
            else -> Colors.READ_STATUS_NONE
        }
    )
    Box(modifier = modifier.background(statusColor)) {
        // The icon is hidden only for None. Any state that is neither None nor Success shows the
        // error drawable.
        AnimatedVisibility(visible = status !is ScanResult.None) {
            Icon(
                painter = painterResource(
                    id = if (status is ScanResult.Success) R.drawable.read_ok else R.drawable.read_error
                ),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(Dimens.PADDING_LARGE),
                tint = Colors.ICON_TINT
            )
        }
    }
}

@Composable
fun EntriesCounter(entries: Int, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .background(Colors.TEXT_COLOR_DARK)
            .padding(Dimens.PADDING_MEDIUM),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The number and its label are separate texts. The label's plural form is picked from
        // entries by the locale's plural rules, so 1 and 0 may read differently.
        SizeableText(
            text = "$entries",
            style = MaterialTheme.typography.titleLarge.copy(fontSize = Dimens.ENTRIES_COUNTER_QUANTITY_SIZE),
            color = Colors.TEXT_COLOR_LIGHT
        )
        //Text label
        SizeableText(
            text = pluralStringResource(R.plurals.entries_count, entries),
            style = MaterialTheme.typography.displayMedium.copy(fontSize = Dimens.ENTRIES_COUNTER_LABEL_SIZE),
            color = Colors.TEXT_COLOR_LIGHT,
        )
    }
}


@Composable
fun EmptyInfo() {
    // Reuses AccessInfo with null so the placeholder panel keeps the exact layout of a real seat
    // panel.
    AccessInfo(null)
}

@Composable
fun AccessInfo(access: Access?) {
    Column(
        modifier = Modifier.blockSizeModifier(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A "-" title stands in when there is no access or no sector name.
        AccessInfoTitle(
            access?.nombreSector ?: "-"
        )
        // Row and seat panels; each falls back to VALUES.NO_NUMBER_TEXT when access or its field
        // is null.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .background(Colors.ACCESS_INFO_BACKGROUND),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // row and seat panel
            AccessCounterColumn(
                title = stringResource(id = R.string.StrFila),
                count = access?.fila ?: VALUES.NO_NUMBER_TEXT
            )
            AccessCounterColumn(
                title = stringResource(id = R.string.StrAsiento),
                count = access?.asiento ?: VALUES.NO_NUMBER_TEXT
            )
        }
    }
}

@Composable
fun AccessInfoTitle(title: String) {
    SizeableText(
        text = title,
        style = MaterialTheme.typography.titleMedium,
        modifier = Modifier
            .background(Colors.Accent)
            .fillMaxWidth()
            .padding(
                start = Dimens.PADDING_SMALL,
                top = Dimens.PADDING_SMALLER,
                bottom = Dimens.PADDING_SMALLER
            ),
        color = Colors.TEXT_COLOR_LIGHT
    )
}

@Composable
fun RowScope.AccessCounterColumn(title: String, count: String) {
    // Weight must be set through RowScope, which is why this is a RowScope extension; both columns
    // split the row equally.
    Column(
        modifier = Modifier
            .background(Color.Transparent)
            .weight(FULL_WEIGHT_RATIO),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        SizeableText(
            text = count,
            style = MaterialTheme.typography.titleLarge.copy(fontSize = Dimens.ACCESS_COUNTER_COLUMN_QUANTITY_SIZE),
            color = Colors.TEXT_COLOR_DARK
        )
        SizeableText(
            text = title,
            style = MaterialTheme.typography.displayMedium.copy(fontSize = Dimens.ACCESS_COUNTER_COLUMN_LABEL_SIZE),
            color = Colors.TEXT_COLOR_DARK
        )
    }
}

@Composable
fun ErrorInfo(message: String, description: String) {
    // Caps long error descriptions at five lines so the panel keeps its fixed height.
    val maxDescriptionLines = 5
    Column(
        modifier = Modifier
            .blockSizeModifier()
            .background(Colors.Error),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        SizeableText(
            text = message,
            style = MaterialTheme.typography.displayLarge.copy(fontSize = Dimens.ERROR_TITLE_SIZE),
            modifier = Modifier.padding(Dimens.PADDING_MEDIUM),
            color = Colors.TEXT_COLOR_LIGHT
        )
        SizeableText(
            text = description,
            style = MaterialTheme.typography.displayMedium.copy(fontSize = Dimens.ERROR_DESCRIPTION_SIZE),
            modifier = Modifier.padding(
                start = Dimens.PADDING_MEDIUM,
                end = Dimens.PADDING_MEDIUM,
                bottom = Dimens.PADDING_MEDIUM
            ),
            color = Colors.TEXT_COLOR_LIGHT,
            maxLines = maxDescriptionLines
        )
    }
}

@Composable
fun ColumnScope.ManualEntryButton(onClick: () -> Unit) {
    val textLabel = stringResource(id = R.string.manual_code_input)
    // Any tap on the text calls onClick; the offset of the tapped character is ignored.
    ClickableText(
        text = textLabel.hyperlinkStyle(Dimens.MANUAL_ENTRY_TEXT_SIZE),
        modifier = Modifier
            .padding(
                start = Dimens.PADDING_LARGE,
                top = Dimens.PADDING_MEDIUM,
                end = Dimens.PADDING_LARGE
            )
            .align(Alignment.Start),
        style = MaterialTheme.typography.displayMedium
    ) { onClick() }
}

@Composable
fun ManualEntryDialog(onEntry: (String) -> Unit) {
    var ticket by remember { mutableStateOf("") }
    // ticket is remembered inside the dialog, so each new opening starts empty because the dialog
    // leaves composition when the flag clears. Tapping outside or pressing back calls onEntry("")
    // like cancel.
    AlertDialog(
        onDismissRequest = { onEntry("") },
        confirmButton = { TextButton(onClick = { onEntry(ticket) }) { Text("ACEPTAR") } },
        dismissButton = { TextButton(onClick = { onEntry("") }) { Text("CANCELAR") } },
        title = { Text("Ingrese su código de entrada") },
        text = {
            TextField(
                value = ticket,
                onValueChange = { ticket = it },
                colors = Colors.inputTextColors()
            )
        },
        containerColor = Colors.ALERT_DIALOG_BACKGROUND
    )
}

@Composable
fun ColumnScope.UserInfo(state: ScanResult) {
    // The block appears only for a Success with a non-empty beneficiary name. The document line is
    // added only when it too is non-empty.
    if (state is ScanResult.Success && !state.access.nombreBeneficiario.isNullOrEmpty()) {
        Column(
            modifier = Modifier
                .weight(FULL_WEIGHT_RATIO)
                .fillMaxWidth()
                .padding(bottom = Dimens.PADDING_MEDIUM)
                .background(Colors.ACCESS_INFO_BACKGROUND),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Center
        ) {
            // A fixed font size is passed here; the document line below uses the default
            // labelMedium size.
            SizeableText(
                text = state.access.nombreBeneficiario!!,
                style = MaterialTheme.typography.titleSmall.copy(fontSize = Dimens.USER_INFO_TEXT_SIZE),
                modifier = Modifier.padding(horizontal = Dimens.PADDING_MEDIUM)
            )
            if (!state.access.documentoBeneficiario.isNullOrEmpty()) {
                SizeableText(
                    text = state.access.documentoBeneficiario!!,
                    style = MaterialTheme.typography.labelMedium,
                    modifier = Modifier.padding(horizontal = Dimens.PADDING_MEDIUM)
                )
            }
        }
    }
}

@Composable
fun ScanButton(onResult: (String) -> Unit) {
    val scanPrompt = stringResource(id = R.string.how_to_scan)
    // The launcher is registered on every composition, even when useCamera hides the button, so
    // the button's presence never changes which composables are remembered.
    val scanLauncher = rememberScanResult(onResult = onResult)
    if (LocalConfigComposition.current.useCamera) {
        Button(
            onClick = { scanLauncher.launch(buildScanOptions(scanPrompt)) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = Dimens.PADDING_MEDIUM),
            shape = RectangleShape
        ) {
            Text(stringResource(id = R.string.btn_scan_access))
        }
    }
}

@Composable
fun SyncInfo(time: Long) {
    val modifier = Modifier
        .fillMaxWidth()
        .padding(bottom = Dimens.PADDING_SMALL)
    // Times of 0 or below mean no sync yet. Otherwise the formatted value is split at its single
    // space into a date part and a time part, which fill the two arguments of last_sync_time.
    val label = if (time > 0) {
        time.toDateFormat("dd/MM/yyyy HH:mm").split(" ").run {
            stringResource(id = R.string.last_sync_time, first(), last())
        }
    } else {
        stringResource(id = R.string.app_name)
    }
    // The label is centred across the full width.
    SizeableText(
        text = label,
        style = MaterialTheme.typography.labelSmall,
        modifier = modifier,
        textAlign = TextAlign.Center
    )
}

@Composable
private fun rememberScanResult(onResult: (String) -> Unit): ManagedActivityResultLauncher<ScanOptions, ScanIntentResult> =
    rememberLauncherForActivityResult(contract = ScanContract()) { onResult(it.contents ?: "") }

/**
 * Locks orientation, beeps on a read, accepts every barcode format the scanner supports, and shows
 * the given prompt.
 */
fun buildScanOptions(prompt: String) = ScanOptions().apply {
    setOrientationLocked(true)
    setBeepEnabled(true)
    setDesiredBarcodeFormats(ScanOptions.ALL_CODE_TYPES)
    setPrompt(prompt)
}

/**
 * Pads the sides and top, then takes full width and INFO_CONTAINER_RATIO of the height left after
 * that padding. In the data section this leaves room under the panel for ManualEntryButton.
 */
fun Modifier.blockSizeModifier() = this
    .padding(
        start = Dimens.PADDING_LARGE,
        top = Dimens.PADDING_MEDIUM,
        end = Dimens.PADDING_LARGE,
    )
    .fillMaxWidth()
    // set the container to the INFO_CONTAINER_RATIO size of the height
    .fillMaxHeight(INFO_CONTAINER_RATIO)
