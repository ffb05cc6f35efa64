/*
 * Builds a callback that writes each new ticket text into the shared state.
 */
package com.example.controlacceso.presenter.home

import androidx.compose.runtime.MutableState

internal fun manualEntryDialogTicketUpdate(
    ticket: MutableState<String>
) = fun(newTicket: String) { ticket.value = newTicket }
