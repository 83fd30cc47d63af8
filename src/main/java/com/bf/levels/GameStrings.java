package com.bf.levels;

/**
 * The game's texts. A '*' inside a text starts a new line.
 */
public final class GameStrings {

    /**
     * The four attributes, in the order of GamePreConfig's strength, intelligence, agility
     * and stamina (the first adds to the hero's fireball damage, the last gives the base health).
     */
    public static final String[] attributeNames = {
        "力量", "智力", "敏捷", "体力"
    };

    /**
     * The four tutorial pages shown under ImageCache.tutorialPageIds before the guided intro.
     */
    public static final String[] introPages = {
        "红色国度的边境燃起了战火,敌军正一波接一波地向我们的基地进发.作为国度的守护英雄,你要率领士兵守住每一座城池.",
        "敌人会沿着道路走向基地,每有一个敌人到达基地,基地生命就减少1,生命归零即告失败.消灭全部敌人便能过关.",
        "英雄和士兵会自动攻击范围内的敌人.在兵营招募士兵,在商店购买英雄类型、属性和道具,消灭敌人可获得金钱.",
        "数字键0打开背包,1打开兵营,3打开商店,右软键打开菜单.地图上还散落着卡片,让英雄或士兵走上去就会翻开.祝你好运!"
    };

    /**
     * The thirteen steps of the guided intro; the left soft key shows the next one, the right soft
     * key skips the rest. Steps 1-5 point at the HUD (gold, waves left, enemies left, base health,
     * minimap), steps 7-11 at the cursor, the hero, the shop tower, the barracks gate and the
     * first card.
     */
    public static final String[] tutorialTexts = {
        "欢迎来到红色国度!下面带你熟悉一下战场.*按左软键继续,按右软键跳过教程.",
        "这里是金钱.消灭敌人可获得金钱,用来招募士兵和购买物品.",
        "这里是还未出发的敌人波数,每波敌人出发时减1.",
        "这里是剩余敌人的数量,全部消灭即可过关.",
        "这里是基地生命.每有一个敌人到达基地,生命减1,归零即告失败.",
        "这里是小地图:红点是敌人,绿点是我方,黄点是卡片,闪动的黄圈是下一波敌人出现的地方.",
        "每波敌人来临前都有倒计时,按左软键可跳过倒计时,让敌人立即出发.*下面认识一下战场上的目标.",
        "这是光标.用方向键或数字键2/4/6/8移动,按住会越来越快,画面跟随光标移动.",
        "这是英雄.把光标移到英雄身上按5键即可操控他行走,再按5键放开.英雄会向范围内的敌人投掷火球.",
        "这是商店.光标移到这里按5键,或按数字键3打开,可购买生命、英雄类型、属性和背包道具.",
        "这是兵营.光标移到这里按5键,或按数字键1打开,可招募士兵.士兵会攻击范围内的敌人,选中后还能移动和升级.",
        "这是卡片.让英雄或士兵走到卡片上就会翻开:金钱卡奖励金钱,骷髅卡会让所有兵力降低等级.",
        "教程结束!光标移到敌人身上按5键可标记它,英雄和士兵会优先攻击.*守住基地,消灭所有敌人吧!"
    };

    /**
     * One description per stage, shown under the stage card.
     */
    public static final String[] stageDescriptions = {
        "第一关 边境村庄*敌军的先头部队来到了边境村庄.招募士兵,守住村口的道路!",
        "第二关 麦田小路*敌人兵分两路穿过麦田.留意小地图上敌人出现的位置.",
        "第三关 石桥渡口*敌军派出了重骑兵,它们身披重甲,难以击倒.",
        "第四关 密林要道*林间道路曲折漫长,合理安排士兵的位置,在路口拦截敌人.",
        "第五关 山谷关隘*敌人的攻势越来越猛,别忘了用金钱提升英雄的属性.",
        "第六关 荒原营地*天空中出现了飞龙的身影,地面部队很难伤到它们.",
        "第七关 古堡废墟*敌人从废墟的多个方向涌来,背包里的道具能助你一臂之力.",
        "第八关 河畔要塞*要塞是通往王城的屏障,绝不能让敌人越过这里.",
        "第九关 黑色沼泽*沼泽深处飞出了凶猛的魔鹰,它们速度极快.",
        "第十关 烈焰峡谷*敌军集结了各种兵种,发起了全面进攻.",
        "第十一关 王城外围*敌人已兵临城下,这是王城前的最后一道防线!",
        "第十二关 红色王城*决战时刻到了!击退敌军的最后进攻,守护红色国度!"
    };

    /**
     * One row per stage: {special unit index into ImageCache.specialUnitIds ("0" to "2"), or blank
     * for none; the note shown beside that unit}. A blank first entry skips the note screen.
     */
    public static final String[][] stageNotes = {
        {"", ""},
        {"", ""},
        {"0", "新敌人:重骑兵*身披重甲,生命很高,普通攻击效果不佳,多用火枪手和法师对付它."},
        {"", ""},
        {"", ""},
        {"1", "新敌人:飞龙*从空中进攻,弩炮手和法师是它的克星."},
        {"", ""},
        {"", ""},
        {"2", "新敌人:魔鹰*飞行速度极快,尽早招募法师,配合道具消灭它."},
        {"", ""},
        {"", ""},
        {"", ""}
    };

    /**
     * {name, description} for the 33 item ids of LevelData's price and requirement tables: 0-4
     * soldier types, 5 health, 6-12 hero kinds, 13-20 attribute points, 21 hit points, 22 shield,
     * 23-30 bag items (bombs 0-4, freeze, reinforcements, level up), 31-32 the two shop rows that
     * are not for sale. The bag shows a name directly followed by its description.
     */
    public static final String[][] itemTexts = {
        {"弓箭手", "远程射箭,擅长对付步兵和弓兵."},
        {"火枪手", "火枪威力强大,能迅速消灭步兵和弓兵."},
        {"弩炮手", "弩炮射程远,专门对付空中的飞龙."},
        {"法师", "法术对重骑兵、飞龙和魔鹰都很有效."},
        {"投石兵", "投掷石块,对地面敌人造成伤害."},
        {"基地修复", "基地生命+2,最多30."},
        {"烈焰之杖", "英雄换用烈焰之杖,火球对大型敌人更有效."},
        {"三连火球", "英雄换用三连火球,威力大增."},
        {"天火法典", "英雄换用天火法典,对所有敌人威力巨大."},
        {"寒冰法杖", "英雄换用寒冰法杖,擅长对付飞龙."},
        {"破空之杖", "英雄换用破空之杖,攻击空中敌人."},
        {"雷霆之杖", "英雄换用雷霆之杖,攻击力极强."},
        {"星辰之杖", "英雄换用星辰之杖,攻击空中敌人."},
        {"力量+1", "力量加1,提升英雄火球的伤害."},
        {"力量+3", "力量加3,提升英雄火球的伤害."},
        {"智力+1", "智力加1,高级道具需要智力."},
        {"智力+3", "智力加3,高级道具需要智力."},
        {"敏捷+1", "敏捷加1."},
        {"敏捷+3", "敏捷加3."},
        {"体力+1", "体力加1,每关开始时基地生命更多."},
        {"体力+3", "体力加3,每关开始时基地生命更多."},
        {"英雄生命", "英雄生命值+10."},
        {"疾风护盾", "短时间内英雄移动速度提升."},
        {"炸弹", "从天而降,炸伤小范围内的敌人."},
        {"重磅炸弹", "从天而降,炸伤较大范围内的敌人."},
        {"燃烧弹", "燃起持续的火焰,不断灼伤敌人."},
        {"火海", "在大范围内燃起熊熊烈火."},
        {"天雷", "召唤天雷,重创小范围内的所有敌人."},
        {"时间停止", "让所有敌人停止行动10秒."},
        {"援军", "召来两名满级弓箭手,从基地出发."},
        {"全军升级", "让场上所有士兵提升一级."},
        {"金钱卡", "地图上的卡片,英雄或士兵走上去即可获得25金."},
        {"骷髅卡", "地图上的卡片,踩中后所有兵力降低等级,小心避开."}
    };

    /**
     * The five enemy types, one per kill count of the result screens.
     */
    public static final String[] statNames = {
        "步兵", "弓兵", "重骑兵", "飞龙", "魔鹰"
    };

    /**
     * Soft-key labels of the quit prompt: left opens the portal link, right quits.
     */
    public static final String[] buttonLabels = {
        "更多游戏", "退出"
    };
}
