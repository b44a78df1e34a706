/*
 * Gives Gson the full generic type, a Response wrapping a DataFlow of NearByPeople, so a paged
 * reply can be parsed.
 */
package com.jalvebex.miroro.view.fragment.nearby

import com.google.gson.reflect.TypeToken
import com.jalvebex.miroro.bean.NearByPeople
import com.jalvebex.miroro.bean.Response
import tv.miroro.play.data.bean.DataFlow

class NearByUserListType : TypeToken<Response<DataFlow<NearByPeople>>>()
