// Stand-in for Minecraft's LivingEntity: attributes, health, armor, hurt cooldown, death, walking, item use, equipment.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    private final AttributeMap attributes;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float yBodyRot, yBodyRotO, yHeadRot;
    public float xxa, yya, zza;
    public int deathTime, invulnerableTime;
    protected boolean dead, jumping;
    protected float lastHurt;
    private float speed;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        setHealth(getMaxHealth());
        refreshDimensions();
        yBodyRot = yHeadRot = getYRot();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    private double attributeOr(Holder<Attribute> attribute) {
        return attributes.hasAttribute(attribute) ? attributes.getValue(attribute) : attribute.value().getDefaultValue();
    }

    @Override
    public float maxUpStep() {
        return (float)attributeOr(Attributes.STEP_HEIGHT);
    }

    public float getScale() {
        return (float)attributeOr(Attributes.SCALE);
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return getType().getDimensions().scale(getScale());
    }

    public float getHealth() {
        return entityData.get(DATA_HEALTH_ID);
    }

    public void setHealth(float health) {
        entityData.set(DATA_HEALTH_ID, Mth.clamp(health, 0.0F, getMaxHealth()));
    }

    public final float getMaxHealth() {
        return (float)getAttributeValue(Attributes.MAX_HEALTH);
    }

    public int getArmorValue() {
        return Mth.floor(attributeOr(Attributes.ARMOR));
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    /**
     * Only a removed entity is invulnerable in this stub; Minecraft also checks the invulnerable
     * flag, creative players and damage-type immunities such as fire.
     */
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return isRemoved();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying() || !Float.isFinite(amount)) {
            return false;
        }
        amount = Math.max(0.0F, amount);
        boolean fresh = true;
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= lastHurt) {
                return false;
            }
            actuallyHurt(level, source, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(level, source, amount);
        }
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
            attacker.setLastHurtMob(this);
        }
        if (fresh && source.getEntity() != null && !source.is(DamageTypeTags.NO_KNOCKBACK)) {
            Vec3 from = source.getSourcePosition() != null ? source.getSourcePosition() : source.getEntity().position();
            knockback(0.4, from.x - getX(), from.z - getZ());
        }
        // Dies at once, with none of the totem check that Minecraft makes before calling die.
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD}) {
                if (getItemBySlot(slot).isDamageableItem()) {
                    getItemBySlot(slot).hurtAndBreak(Math.max(1, (int) (amount / 4.0F)), this, slot);
                }
            }
            float armor = getArmorValue();
            float toughness = (float)attributeOr(Attributes.ARMOR_TOUGHNESS);
            float reduced = Mth.clamp(armor - amount / (2.0F + toughness / 4.0F), armor * 0.2F, 20.0F);
            amount *= 1.0F - reduced / 25.0F;
        }
        // Only armor reduces damage here; Minecraft also applies the resistance effect, protection
        // enchantments and absorption hearts before lowering health.
        if (amount > 0.0F) {
            setHealth(getHealth() - amount);
        }
    }

    public void die(DamageSource source) {
        // Only sets the flag here; Minecraft's die also drops loot, credits the killer and
        // broadcasts the death event.
        if (isRemoved() || dead) {
            return;
        }
        dead = true;
    }

    protected void tickDeath() {
        deathTime++;
        // Removes the entity without broadcasting entity event 60, which Minecraft sends first to
        // show the death poof.
        if (deathTime >= 20 && !level().isClientSide() && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - attributeOr(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0 || x * x + z * z < 1.0E-5) {
            return;
        }
        hurtMarked = true;
        Vec3 old = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(old.x / 2.0 - push.x, onGround() ? Math.min(0.4, old.y / 2.0 + strength) : old.y, old.z / 2.0 - push.z);
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }

    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public void setLastHurtMob(Entity entity) {
        lastHurtMob = entity instanceof LivingEntity living ? living : null;
    }

    public boolean canAttack(LivingEntity target) {
        return !(target instanceof Player player && (player.isCreative() || player.isSpectator())) && target.isAlive();
    }

    public boolean hasLineOfSight(Entity entity) {
        if (entity.level() != level()) {
            return false;
        }
        Vec3 from = new Vec3(getX(), getEyeY(), getZ());
        Vec3 to = new Vec3(entity.getX(), entity.getEyeY(), entity.getZ());
        return to.distanceToSqr(from) <= 128.0 * 128.0
            && level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        double safe = attributeOr(Attributes.SAFE_FALL_DISTANCE);
        int damage = Mth.ceil((fallDistance - safe) * multiplier * attributeOr(Attributes.FALL_DAMAGE_MULTIPLIER));
        if (damage <= 0 || !(level() instanceof ServerLevel serverLevel)) {
            return false;
        }
        hurtServer(serverLevel, source, damage);
        return true;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    protected float getJumpPower() {
        return (float)attributeOr(Attributes.JUMP_STRENGTH);
    }

    public void jumpFromGround() {
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x, Math.max(getJumpPower(), motion.y), motion.z);
    }

    @Override
    protected double getDefaultGravity() {
        return attributeOr(Attributes.GRAVITY);
    }

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        updatingUsingItem();
        aiStep();
        tickHeadTurn(getYRot());
        if (isDeadOrDying() && !isRemoved()) {
            tickDeath();
        }
    }

    @Override
    public void handleEntityEvent(byte event) {
        // Only event 60 is handled here; Minecraft handles many more events and passes the rest to
        // Entity.
        for (int i = 0; event == 60 && i < 20; i++) {
            level().addParticle(ParticleTypes.POOF, getX() + (random.nextDouble() - 0.5) * getBbWidth(), getY() + random.nextDouble() * getBbHeight(),
                    getZ() + (random.nextDouble() - 0.5) * getBbWidth(), random.nextGaussian() * 0.02, random.nextGaussian() * 0.02, random.nextGaussian() * 0.02);
        }
    }

    protected void tickHeadTurn(float bodyYaw) {
        yBodyRot += Mth.wrapDegrees(bodyYaw - yBodyRot) * 0.3F;
    }

    public void aiStep() {
        if (isDeadOrDying()) {
            xxa = zza = yya = 0.0F;
            jumping = false;
        } else if (!level().isClientSide() && !(this instanceof Mob mob && mob.isNoAi())) {
            serverAiStep();
        }
        if (jumping && onGround()) {
            jumpFromGround();
        }
        xxa *= 0.98F;
        zza *= 0.98F;
        if (getControllingPassenger() instanceof Player player && isAlive()) {
            travelRidden(player, new Vec3(xxa, yya, zza));
        } else {
            travel(new Vec3(xxa, yya, zza));
        }
    }

    private void travelRidden(Player player, Vec3 input) {
        Vec3 ridden = getRiddenInput(player, input);
        tickRidden(player, ridden);
        setSpeed(getRiddenSpeed(player));
        travel(ridden);
    }

    protected void serverAiStep() {
    }

    public void travel(Vec3 input) {
        boolean ground = onGround();
        // Uses a fixed block friction of 0.6, and ground speed lacks Minecraft's scaling by 0.216
        // over the friction cubed (about 1.33 for 0.546); water and lava movement is also absent.
        float friction = ground ? 0.6F * 0.91F : 0.91F;
        moveRelative(ground ? getSpeed() : getControllingPassenger() instanceof Player ? getSpeed() * 0.1F : 0.02F, input);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 motion = getDeltaMovement();
        double dy = (motion.y - getGravity()) * 0.98;
        setDeltaMovement(motion.x * friction, dy, motion.z * friction);
        calculateEntityAnimation(isNoGravity());
    }

    protected void calculateEntityAnimation(boolean includeHeight) {
        double dx = getX() - xo, dy = includeHeight ? getY() - yo : 0.0, dz = getZ() - zo;
        walkAnimation.update(Math.min((float)Math.sqrt(dx * dx + dy * dy + dz * dz) * 4.0F, 1.0F), 0.4F, 1.0F);
    }

    protected void tickRidden(Player player, Vec3 input) {
    }

    protected Vec3 getRiddenInput(Player player, Vec3 input) {
        return input;
    }

    protected float getRiddenSpeed(Player player) {
        return getSpeed();
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        ItemStack old = equipment.put(slot, stack);
        // Applies the item's modifiers at once under a per-slot id; Minecraft stores the stack and
        // applies modifiers when its tick detects the equipment change.
        Identifier id = Identifier.withDefaultNamespace("armor." + slot.name().toLowerCase(java.util.Locale.ROOT));
        if (old != null) {
            old.getItem().getAttributeModifiers(slot).keySet().stream().filter(attributes::hasAttribute).forEach(a -> attributes.getInstance(a).removeModifier(id));
        }
        stack.getItem().getAttributeModifiers(slot).keySet().stream().filter(attributes::hasAttribute).forEach(a -> attributes.getInstance(a)
            .addOrUpdateTransientModifier(new AttributeModifier(id, stack.getItem().getAttributeModifiers(slot).get(a))));
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand.asEquipmentSlot());
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand.asEquipmentSlot(), stack);
    }

    public HumanoidArm getMainArm() {
        // Always right here; Minecraft's mobs can be left-handed.
        return HumanoidArm.RIGHT;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            useItem = stack;
            usedItemHand = hand;
            useItemRemaining = stack.getItem().getUseDuration(stack, this);
        }
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public InteractionHand getUsedItemHand() {
        return usedItemHand;
    }

    protected void updatingUsingItem() {
        if (!isUsingItem()) {
            return;
        }
        // Compares by reference, so swapping in an equal copy stops use; Minecraft keeps using
        // when the hand holds the same item.
        if (getItemInHand(usedItemHand) != useItem) {
            stopUsingItem();
            return;
        }
        useItem.getItem().onUseTick(level(), this, useItem, useItemRemaining);
        if (--useItemRemaining == 0 && !level().isClientSide()) {
            ItemStack result = useItem.getItem().finishUsingItem(useItem, level(), this);
            if (result != useItem) {
                setItemInHand(usedItemHand, result);
            }
            stopUsingItem();
        }
    }

    public void releaseUsingItem() {
        if (isUsingItem()) {
            useItem.getItem().releaseUsing(useItem, level(), this, useItemRemaining);
        }
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("Health", getHealth());
        output.putInt("DeathTime", deathTime);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        setHealth(input.getFloatOr("Health", getMaxHealth()));
        deathTime = input.getIntOr("DeathTime", 0);
    }
}
