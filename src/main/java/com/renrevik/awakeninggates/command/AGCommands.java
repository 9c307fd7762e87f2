/*
 * Registers the /ag command tree with the server's Brigadier dispatcher and routes each subcommand
 * to a private handler that acts on the player who ran it. Each handler resolves the sender as a
 * ServerPlayer, looks up the player's hunter capability, and then either changes its HunterProfile
 * directly or hands off to a manager such as GateManager, SkillManager, ShadowManager or
 * ClassManager. Handlers that change the profile themselves mostly keep one order: change the
 * profile, send a System message, re-check rank when a progress counter moved, and call
 * HunterCapability.sync last. String arguments go through small parsers that normalize case and
 * separators and return null instead of throwing when no constant matches.
 */
package com.renrevik.awakeninggates.command;

import com.renrevik.awakeninggates.AwakeningGates;
import com.renrevik.awakeninggates.capability.HunterCapability;
import com.renrevik.awakeninggates.data.GateRank;
import com.renrevik.awakeninggates.data.HunterClass;
import com.renrevik.awakeninggates.data.HunterProfile;
import com.renrevik.awakeninggates.data.HunterRank;
import com.renrevik.awakeninggates.data.HunterStat;
import com.renrevik.awakeninggates.data.ShadowData;
import com.renrevik.awakeninggates.quest.DailyQuestManager;
import com.renrevik.awakeninggates.shadow.ShadowManager;
import com.renrevik.awakeninggates.shadow.ShadowType;
import com.renrevik.awakeninggates.skill.SkillManager;
import com.renrevik.awakeninggates.skill.SkillType;
import com.renrevik.awakeninggates.util.ClassManager;
import com.renrevik.awakeninggates.util.HunterManager;
import com.renrevik.awakeninggates.util.RankManager;
import com.renrevik.awakeninggates.util.TextUtil;
import com.renrevik.awakeninggates.world.DungeonManager;
import com.renrevik.awakeninggates.world.GateManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The annotation subscribes this class's static methods to Forge's event bus for this mod id,
 * which is how register receives RegisterCommandsEvent without any explicit listener setup.
 */
@Mod.EventBusSubscriber(modid = AwakeningGates.MOD_ID)
public final class AGCommands {
    /**
     * Only static handlers live here, so the private constructor keeps the class from being
     * instantiated.
     */
    private AGCommands() {
    }

    /**
     * Runs each time Forge raises RegisterCommandsEvent, building the whole tree and handing it to
     * the dispatcher the event supplies.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Every branch hangs under the literal "ag". A requires(hasPermission(2)) check blocks a
        // branch, and its whole subtree, for sources below permission level 2. Branches without it
        // (profile, stat add, skill status and use, shadow status, extract and summon, gate enter,
        // exit and status, job start, class choose, monarch start) are open to any player.
        // IntegerArgumentType.integer(1) rejects values below 1 while parsing, so "/ag xp add 0"
        // or "/ag shadow summon 0" fails before a handler runs.
        dispatcher.register(Commands.literal("ag")
                .then(Commands.literal("profile").executes(context -> profile(context.getSource())))
                .then(Commands.literal("awaken")
                        .requires(source -> source.hasPermission(2))
                        .executes(context -> awaken(context.getSource())))
                .then(Commands.literal("xp")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("add")
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                        .executes(context -> addXp(
                                                context.getSource(),
                                                IntegerArgumentType.getInteger(context, "amount")))))
                )
                .then(Commands.literal("stat")
                        .then(Commands.literal("add")
                                .then(Commands.argument("stat", StringArgumentType.word())
                                        .executes(context -> addStat(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "stat"))))))
                .then(Commands.literal("rank")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("set")
                                .then(Commands.argument("rank", StringArgumentType.word())
                                        .executes(context -> setRank(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "rank"))))))
                .then(Commands.literal("skill")
                        .then(Commands.literal("status").executes(context -> skillStatus(context.getSource())))
                        .then(Commands.literal("use")
                                .then(Commands.argument("skill", StringArgumentType.word())
                                        .executes(context -> useSkill(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "skill")))))
                        .then(Commands.literal("unlock")
                                .requires(source -> source.hasPermission(2))
                                .then(Commands.argument("skill", StringArgumentType.word())
                                        .executes(context -> unlockSkill(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "skill"))))))
                .then(Commands.literal("shadow")
                        .then(Commands.literal("status").executes(context -> shadowStatus(context.getSource())))
                        .then(Commands.literal("extract").executes(context -> shadowExtract(context.getSource())))
                        .then(Commands.literal("summon")
                                .then(Commands.argument("index", IntegerArgumentType.integer(1))
                                        .executes(context -> shadowSummon(context.getSource(), IntegerArgumentType.getInteger(context, "index")))))
                        .then(Commands.literal("add")
                                .requires(source -> source.hasPermission(2))
                                .then(Commands.argument("type", StringArgumentType.word())
                                        .executes(context -> shadowAdd(context.getSource(), StringArgumentType.getString(context, "type"))))))
                .then(Commands.literal("gate")
                        .then(Commands.literal("spawn")
                                .requires(source -> source.hasPermission(2))
                                .then(Commands.argument("rank", StringArgumentType.word())
                                        .executes(context -> spawnGate(context.getSource(), StringArgumentType.getString(context, "rank")))))
                        .then(Commands.literal("red")
                                .requires(source -> source.hasPermission(2))
                                .then(Commands.argument("rank", StringArgumentType.word())
                                        .executes(context -> spawnRedGate(context.getSource(), StringArgumentType.getString(context, "rank")))))
                        .then(Commands.literal("enter").executes(context -> enterGate(context.getSource())))
                        .then(Commands.literal("exit").executes(context -> exitGate(context.getSource())))
                        .then(Commands.literal("status").executes(context -> gateStatus(context.getSource())))
                        .then(Commands.literal("break")
                                .requires(source -> source.hasPermission(2))
                                .executes(context -> dungeonBreak(context.getSource())))
                        .then(Commands.literal("clear")
                                .requires(source -> source.hasPermission(2))
                                .executes(context -> clearGate(context.getSource(), false)))
                        .then(Commands.literal("redclear")
                                .requires(source -> source.hasPermission(2))
                                .executes(context -> clearGate(context.getSource(), true))))
                .then(Commands.literal("boss")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("kill").executes(context -> recordBossKill(context.getSource()))))
                .then(Commands.literal("job")
                        .then(Commands.literal("start").executes(context -> startJob(context.getSource())))
                        .then(Commands.literal("complete")
                                .requires(source -> source.hasPermission(2))
                                .executes(context -> completeJob(context.getSource()))))
                .then(Commands.literal("class")
                        .then(Commands.literal("choose")
                                .then(Commands.argument("class", StringArgumentType.word())
                                        .executes(context -> chooseClass(context.getSource(), StringArgumentType.getString(context, "class"))))))
                .then(Commands.literal("monarch")
                        .then(Commands.literal("start").executes(context -> startMonarch(context.getSource())))
                        .then(Commands.literal("complete")
                                .requires(source -> source.hasPermission(2))
                                .executes(context -> completeMonarch(context.getSource()))))
                .then(Commands.literal("quest")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("new").executes(context -> newQuest(context.getSource())))
                        .then(Commands.literal("complete").executes(context -> completeQuest(context.getSource()))))
                .then(Commands.literal("reset")
                        .requires(source -> source.hasPermission(2))
                        .executes(context -> reset(context.getSource())))
        );
    }

    /**
     * A false result from HunterManager.awaken is reported as already awakened; any success
     * feedback is left to HunterManager.
     */
    private static int awaken(CommandSourceStack source) throws CommandSyntaxException {
        // getPlayerOrException throws CommandSyntaxException when the sender is not a player, such
        // as the server console, and Brigadier reports that as a failed command; every handler
        // here begins the same way.
        ServerPlayer player = source.getPlayerOrException();
        // If the player has no hunter capability, ifPresent skips the body and the command does
        // nothing.
        HunterCapability.getOptional(player).ifPresent(data -> {
            if (!HunterManager.awaken(player, data.getProfile())) {
                TextUtil.sendSystem(player, "You are already awakened.");
            }
        });
        // The result is 1 even when the capability is missing or nothing changed, so callers that
        // read the result see success either way.
        return 1;
    }

    /**
     * Read-only: it prints the profile through sendProfile and does not sync, since nothing
     * changes.
     */
    private static int profile(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        HunterCapability.getOptional(player).ifPresent(data -> sendProfile(player, data.getProfile()));
        return 1;
    }

    private static int addXp(CommandSourceStack source, int amount) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        HunterCapability.getOptional(player).ifPresent(data -> {
            // The amount is at least 1, guaranteed by the argument bound.
            data.getProfile().addSystemXp(amount);
            TextUtil.sendSystem(player, "+" + amount + " System XP");
            // Rank is checked after the XP is added, so a threshold crossed by this amount is
            // picked up at once.
            RankManager.checkRankUp(player, data.getProfile());
            // Sync comes last so the client copy reflects both the XP and any rank change made
            // just above.
            HunterCapability.sync(player);
        });
        return 1;
    }

    private static int addStat(CommandSourceStack source, String statName) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        HunterCapability.getOptional(player).ifPresent(data -> {
            // The awakened check runs before parsing, so an unawakened player gets this message
            // even for a misspelled stat.
            if (!data.getProfile().awakened()) {
                TextUtil.sendSystem(player, "You have not awakened yet.");
                return;
            }
            // parseEnum trims and upper-cases, so "agility" and " Agility " resolve to the same
            // constant.
            HunterStat stat = parseEnum(statName, HunterStat.class);
            if (stat == null) {
                TextUtil.sendSystem(player, "Unknown stat. Use strength, agility, vitality, intelligence, or sense.");
                return;
            }
            // spendStatPoint reports whether a point was spent; sync happens only when the profile
            // actually changed.
            if (data.getProfile().spendStatPoint(stat)) {
                TextUtil.sendSystem(player, "+1 " + stat.name());
                HunterCapability.sync(player);
            } else {
                TextUtil.sendSystem(player, "You do not have Stat Points.");
            }
        });
        return 1;
    }

    private static int setRank(CommandSourceStack source, String rankName) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        HunterCapability.getOptional(player).ifPresent(data -> {
            // Besides exact names, parseEnum maps "national" and "nationallevel" to
            // NATIONAL_LEVEL, so "/ag rank set national" is accepted.
            HunterRank rank = parseEnum(rankName, HunterRank.class);
            if (rank == null) {
                TextUtil.sendSystem(player, "Unknown rank. Use E, D, C, B, A, S, or NATIONAL_LEVEL.");
                return;
            }
            // The rank is set directly, without going through RankManager.
            data.getProfile().setRank(rank);
            TextUtil.sendSystem(player, "Hunter Rank set to " + rank.displayName() + ".");
            HunterCapability.sync(player);
        });
        return 1;
    }

    private static int skillStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        HunterCapability.getOptional(player).ifPresent(data -> {
            // Only unlocked skills are listed; with none unlocked the command prints nothing.
            for (SkillType skill : SkillType.values()) {
                if (data.getProfile().skills().isUnlocked(skill)) {
                    // Remaining cooldown ticks become whole seconds at 20 ticks per second,
                    // rounding up so a running cooldown never shows as 0s: 25 ticks gives 1.25,
                    // shown as 2s; 1 tick shows as 1s; 0 ticks gives 0 and the cooldown suffix is
                    // dropped.
                    int seconds = (int) Math.ceil(data.getProfile().cooldownTicks(skill) / 20.0D);
                    TextUtil.sendSystem(player, SkillManager.skillDisplay(skill) + ": unlocked" + (seconds > 0 ? ", cooldown " + seconds + "s" : ""));
                }
            }
        });
        return 1;
    }

    private static int useSkill(CommandSourceStack source, String skillName) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        HunterCapability.getOptional(player).ifPresent(data -> {
            // parseSkill turns hyphens into underscores, so "shadow-extraction" resolves to
            // SHADOW_EXTRACTION.
            SkillType skill = parseSkill(skillName);
            if (skill == null) {
                TextUtil.sendSystem(player, "Unknown skill.");
                return;
            }
            // Any checks, feedback and syncing for activation are left to
            // SkillManager.tryActivate; this handler does not sync.
            SkillManager.tryActivate(player, data.getProfile(), skill);
        });
        return 1;
    }

    private static int unlockSkill(CommandSourceStack source, String skillName) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        HunterCapability.getOptional(player).ifPresent(data -> {
            SkillType skill = parseSkill(skillName);
            if (skill == null) {
                TextUtil.sendSystem(player, "Unknown skill.");
                return;
            }
            // unlockSkill returns false for a skill that was already unlocked; the profile is
            // synced in both cases.
            if (data.getProfile().unlockSkill(skill)) {
                TextUtil.sendSystem(player, SkillManager.skillDisplay(skill) + " unlocked.");
            } else {
                TextUtil.sendSystem(player, SkillManager.skillDisplay(skill) + " was already unlocked.");
            }
            HunterCapability.sync(player);
        });
        return 1;
    }

    private static int shadowStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        HunterCapability.getOptional(player).ifPresent(data -> {
            HunterProfile profile = data.getProfile();
            TextUtil.sendSystem(player, "Shadow Extraction: " + (profile.canUseShadowExtraction() ? "unlocked" : "locked"));
            TextUtil.sendSystem(player, "Shadow Army: " + profile.shadows().size() + "/" + profile.shadowCapacity());
            // Entries are numbered from 1, matching the index that "/ag shadow summon" takes.
            for (int i = 0; i < profile.shadows().size(); i++) {
                ShadowData shadow = profile.shadows().get(i);
                // Each line shows the shadow's name, level, power and duration in seconds, in list
                // order.
                TextUtil.sendSystem(player, (i + 1) + ". " + shadow.name() + " Lv " + shadow.level() + " Power " + shadow.power() + " " + shadow.duration() + "s");
            }
        });
        return 1;
    }

    private static int shadowExtract(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // Extraction checks and feedback are left entirely to ShadowManager.tryExtract.
        HunterCapability.getOptional(player).ifPresent(data -> ShadowManager.tryExtract(player, data.getProfile()));
        return 1;
    }

    /**
     * Index 1 addresses the first entry printed by shadow status; values below 1 are rejected by
     * the argument bound, while an index past the end of the list is passed on to
     * ShadowManager.summonShadow as is.
     */
    private static int shadowSummon(CommandSourceStack source, int index) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // The command index is 1-based; the shadow list is 0-based.
        HunterCapability.getOptional(player).ifPresent(data -> ShadowManager.summonShadow(player, data.getProfile(), index - 1));
        return 1;
    }

    private static int shadowAdd(CommandSourceStack source, String typeName) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        HunterCapability.getOptional(player).ifPresent(data -> {
            // parseShadowType adds the SHADOW_ prefix when it is missing, so "soldier" and
            // "shadow-soldier" both become SHADOW_SOLDIER.
            ShadowType type = parseShadowType(typeName);
            if (type == null) {
                TextUtil.sendSystem(player, "Unknown shadow type. Use soldier, archer, knight, beast, mage, or tank.");
                return;
            }
            // Capacity is checked before the shadow is created, so a full army is left untouched.
            if (!data.getProfile().canAddShadow()) {
                TextUtil.sendSystem(player, "Shadow Army is full.");
                return;
            }
            ShadowData shadow = ShadowManager.createDebugShadow(type);
            data.getProfile().addShadow(shadow);
            // Adding a shadow this way also grants Shadow Extraction; the return value is ignored,
            // so an already unlocked skill is not treated as an error.
            data.getProfile().unlockSkill(SkillType.SHADOW_EXTRACTION);
            TextUtil.sendSystem(player, "Debug shadow added: " + shadow.name() + ".");
            HunterCapability.sync(player);
        });
        return 1;
    }

    /**
     * Shared by "gate clear" and "gate redclear"; the flag is passed to recordGateClear and picks
     * the fallback message.
     */
    private static int clearGate(CommandSourceStack source, boolean redGate) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        HunterCapability.getOptional(player).ifPresent(data -> {
            // Tries to complete the nearest real gate first, but the clear is recorded in the
            // profile whether or not one was found.
            boolean realGateCleared = GateManager.completeNearestGate(player);
            data.getProfile().recordGateClear(redGate);
            // The fallback message appears only when no real gate was completed.
            if (!realGateCleared) {
                TextUtil.sendSystem(player, redGate ? "Red Gate clear recorded." : "Gate clear recorded.");
            }
            // Rank is re-checked after the clear is recorded, so the new count is taken into
            // account.
            RankManager.checkRankUp(player, data.getProfile());
            HunterCapability.sync(player);
        });
        return 1;
    }

    private static int spawnGate(CommandSourceStack source, String rankName) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // Parsed before any world action; an unknown rank returns 0 so Brigadier counts the
        // command as unsuccessful, unlike the handlers that return 1 after printing an error.
        GateRank rank = parseEnum(rankName, GateRank.class);
        if (rank == null) {
            TextUtil.sendSystem(player, "Unknown Gate rank. Use E, D, C, B, A, or S.");
            return 0;
        }
        GateManager.spawnManualGate(player, rank);
        return 1;
    }

    private static int spawnRedGate(CommandSourceStack source, String rankName) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // Parsed the same way as spawnGate, returning 0 when the name matches no GateRank.
        GateRank rank = parseEnum(rankName, GateRank.class);
        if (rank == null) {
            TextUtil.sendSystem(player, "Unknown Red Gate rank. Use A or S.");
            return 0;
        }
        GateManager.spawnRedGate(player, rank);
        return 1;
    }

    /**
     * The gate enter, exit, status and break handlers do not touch the profile; all checks and
     * feedback happen in GateManager or DungeonManager.
     */
    private static int enterGate(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        GateManager.enterGate(player);
        return 1;
    }

    private static int exitGate(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        GateManager.exitDungeon(player);
        return 1;
    }

    private static int gateStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        GateManager.sendGateStatus(player);
        return 1;
    }

    private static int dungeonBreak(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        DungeonManager.forceDungeonBreak(player);
        return 1;
    }

    private static int recordBossKill(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        HunterCapability.getOptional(player).ifPresent(data -> {
            // The kill is counted before the rank check, so the check sees the new total.
            data.getProfile().recordBossKill();
            TextUtil.sendSystem(player, "Boss kill recorded.");
            RankManager.checkRankUp(player, data.getProfile());
            HunterCapability.sync(player);
        });
        return 1;
    }

    private static int completeJob(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        HunterCapability.getOptional(player).ifPresent(data -> {
            // The job change is marked complete before the rank check, so any rank tied to it can
            // be granted in the same call.
            data.getProfile().completeJobChange();
            TextUtil.sendSystem(player, "Job Change Quest completed.");
            RankManager.checkRankUp(player, data.getProfile());
            HunterCapability.sync(player);
        });
        return 1;
    }

    private static int startJob(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // Only spawns the job change gate; the profile is not changed here.
        GateManager.spawnJobChangeGate(player);
        return 1;
    }

    private static int chooseClass(CommandSourceStack source, String className) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        HunterCapability.getOptional(player).ifPresent(data -> {
            // parseClass upper-cases and turns hyphens into underscores before the lookup, so "
            // Ranger " and "ranger" both match.
            HunterClass hunterClass = parseClass(className);
            if (hunterClass == null) {
                TextUtil.sendSystem(player, "Unknown class. Use assassin, mage, tank, ranger, berserker, or necromancer.");
                return;
            }
            // Validation, feedback and syncing for the class choice are left to
            // ClassManager.trySelectClass.
            ClassManager.trySelectClass(player, data.getProfile(), hunterClass);
        });
        return 1;
    }

    private static int completeMonarch(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        HunterCapability.getOptional(player).ifPresent(data -> {
            // Marks the trial complete, then re-checks rank and syncs, in the same order as the
            // other completion handlers.
            data.getProfile().completeMonarchTrialForDebug();
            TextUtil.sendSystem(player, "Monarch Trial completed.");
            RankManager.checkRankUp(player, data.getProfile());
            HunterCapability.sync(player);
        });
        return 1;
    }

    private static int startMonarch(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        GateManager.spawnMonarchTrialGate(player);
        return 1;
    }

    private static int newQuest(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        HunterCapability.getOptional(player).ifPresent(data -> {
            // The generator receives the current profile, and its result replaces the quest held
            // in the profile.
            data.getProfile().setDailyQuest(DailyQuestManager.generateDailyQuest(data.getProfile()));
            TextUtil.sendSystem(player, "New Daily Quest assigned.");
            // Reads the quest back from the profile, so the progress text printed is that of the
            // quest just set.
            TextUtil.sendSystem(player, data.getProfile().dailyQuest().progressText());
            HunterCapability.sync(player);
        });
        return 1;
    }

    private static int completeQuest(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        HunterCapability.getOptional(player).ifPresent(data -> {
            // Forces the current quest into a completed state first; the fallback message shows
            // only when tryClaimCompleted still returns false.
            data.getProfile().dailyQuest().completeForDebug();
            if (!DailyQuestManager.tryClaimCompleted(player, data.getProfile())) {
                TextUtil.sendSystem(player, "No claimable Daily Quest reward.");
            }
            // Sync runs even when the claim fails, because completeForDebug already changed the
            // quest state.
            HunterCapability.sync(player);
        });
        return 1;
    }

    private static int reset(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        HunterCapability.getOptional(player).ifPresent(data -> {
            // The player's UUID is passed to resetForDebug along with the reset.
            data.getProfile().resetForDebug(player.getUUID());
            TextUtil.sendSystem(player, "Hunter profile reset.");
            // Sync follows the reset so the client copy stops showing the old values.
            HunterCapability.sync(player);
        });
        return 1;
    }

    /**
     * Prints one line per area in a fixed order, ending with the daily quest's own progress text;
     * it only reads the profile.
     */
    private static void sendProfile(ServerPlayer player, HunterProfile profile) {
        TextUtil.sendSystem(player, "Awakened: " + profile.awakened());
        TextUtil.sendSystem(player, "Hunter Rank: " + profile.rank().displayName());
        TextUtil.sendSystem(player, "Class: " + profile.hunterClass().name());
        // XP is shown as current over the amount needed for the next level, for example "Level: 3
        // (40/100 XP)".
        TextUtil.sendSystem(player, "Level: " + profile.level() + " (" + profile.systemXp() + "/" + profile.systemXpToNextLevel() + " XP)");
        TextUtil.sendSystem(player, "Stat Points: " + profile.statPoints() + ", Skill Points: " + profile.skillPoints());
        TextUtil.sendSystem(player, "Stats: STR " + profile.stats().strength() + ", AGI " + profile.stats().agility() + ", VIT " + profile.stats().vitality() + ", INT " + profile.stats().intelligence() + ", SEN " + profile.stats().sense());
        TextUtil.sendSystem(player, "Progress: gates " + profile.gatesCleared() + ", red gates " + profile.redGatesCleared() + ", bosses " + profile.bossesKilled());
        TextUtil.sendSystem(player, "Shadows: " + profile.shadows().size() + "/" + profile.shadowCapacity());
        // Shows how many skills are unlocked, not their names; "/ag skill status" lists them.
        TextUtil.sendSystem(player, "Unlocked Skills: " + profile.skills().unlockedSkills().size());
        TextUtil.sendSystem(player, profile.dailyQuest().progressText());
    }

    /**
     * Works for any enum: trims and upper-cases the input, looks it up with Enum.valueOf, and
     * turns the IllegalArgumentException for an unmatched name into null, so callers test for null
     * instead of catching. Example: " b " becomes "B". Hyphens are not converted here, unlike in
     * the other parsers.
     */
    private static <T extends Enum<T>> T parseEnum(String raw, Class<T> enumClass) {
        String normalized = raw.trim().toUpperCase();
        // Accept shorthand aliases for the National Level rank.
        if ("NATIONAL".equals(normalized) || "NATIONALLEVEL".equals(normalized)) {
            normalized = "NATIONAL_LEVEL";
        }
        try {
            return Enum.valueOf(enumClass, normalized);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private static SkillType parseSkill(String raw) {
        // Hyphens become underscores so players can type multi-word skill names with either
        // separator.
        String normalized = raw.trim().toUpperCase().replace('-', '_');
        try {
            return SkillType.valueOf(normalized);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private static HunterClass parseClass(String raw) {
        // Same normalization as parseSkill, applied to HunterClass names.
        String normalized = raw.trim().toUpperCase().replace('-', '_');
        try {
            return HunterClass.valueOf(normalized);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private static ShadowType parseShadowType(String raw) {
        String normalized = raw.trim().toUpperCase().replace('-', '_');
        // The prefix is added only when missing, so input that already starts with "shadow_" or
        // "shadow-" is not prefixed twice.
        if (!normalized.startsWith("SHADOW_")) {
            normalized = "SHADOW_" + normalized;
        }
        try {
            return ShadowType.valueOf(normalized);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
