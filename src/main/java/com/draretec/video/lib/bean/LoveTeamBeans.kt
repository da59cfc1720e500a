package com.draretec.video.lib.bean

/**
 * The anchor's love team (fan club) as the server sends it: status "1" when the user is a member,
 * "0" when not; the plans to buy, the team's image and its top fans.
 */
data class LoveTeamBaseInfo(
    var status: String = "0",
    var id: String = "",
    var name: String = "",
    var number: String = "",
    var pricing_list: List<LoveTeamMenuBean> = emptyList(),
    var image: String = "",
    var top_list: List<LoveTeamTopBean>? = null
)

/** A plan to join the team: its id (the pricetype sent to buy), name, price in coins and days. */
data class LoveTeamMenuBean(
    var id: Int = 0,
    var name: String = "",
    var price: Int = 0,
    var days: Int = 0,
    var isSelected: Boolean = false
)

/** A member's grade in the team: level, closeness score, the next level's score, its tasks. */
data class LoveTeamGradeInfo(
    var level: String = "",
    var close_score: String = "",
    var next_level_score: String = "",
    var gift_unlock: String = "",
    var expired_time: String = "",
    var task_list: List<LoveTeamTaskBean>? = null
)

/** A task of the team: done complete_num of complete_criteria; status 2 when finished. */
data class LoveTeamTaskBean(
    var name: String = "",
    var des: String = "",
    var icon: String = "",
    var task_type: Int = 0,
    var complete_num: String = "",
    var complete_criteria: String = "",
    var rewards: String = "",
    var status: Int = 0
)

/** A member of the team. */
data class LoveTeamFansBean(
    var name: String = "",
    var avatar_image: String = "",
    var level: String = "",
    var close_score: String = "",
    var rank: String = "",
    var uid: String = ""
)

/** The team's members, their number and the asking user's own entry. */
data class LoveTeamFansListBean(
    var name: String = "",
    var number: String = "0",
    var fansinfo: LoveTeamFansBean = LoveTeamFansBean(),
    var fans_list: MutableList<LoveTeamFansBean> = mutableListOf()
)

/** One of the team's top fans shown on the team's board. */
data class LoveTeamTopBean(
    var userid: Int = 0,
    var username: String = "",
    var avatar_imgurl: String = ""
)

/** A card of the love team's introduction: title, description and its background. */
data class LoveTeamIntroduceBean(
    var title: String = "",
    var des: String = "",
    var bg: Int = 0
)
