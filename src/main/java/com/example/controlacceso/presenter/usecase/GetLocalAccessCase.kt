/*
 * Finds a single access in the local database by its entry code, returning null when none matches.
 */
package com.example.controlacceso.presenter.usecase

import com.example.controlacceso.local.db.Access
import com.example.controlacceso.local.db.AccessDao

class GetLocalAccessCase(private val accessDao: AccessDao) {
    suspend operator fun invoke(code: String): Access? = accessDao.find(code)
}
