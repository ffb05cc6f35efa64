/*
 * Builds a click handler that passes the ticket's value at click time to onEntry.
 */
package com.example.controlacceso.presenter.home

import androidx.compose.runtime.MutableState

internal fun manualEntryDialogSubmit(
    onEntry: (ticket: String) -> Unit,
    ticket: MutableState<String>
) = { onEntry(ticket.value) }
