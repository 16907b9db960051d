/*
 * Models one projectile as a scene2d actor driven by a dynamic Box2D body. The constructor derives
 * a heading from start to target, creates the body in the world the screen type selects and turns
 * it to that heading. Each act then sets the body's velocity along the heading and copies its
 * position for draw. The sprite sits in a static field shared by all bullets, and dispose clears
 * it. Shooter, damage and critical flag are only stored and read back here.
 */
package com.zalmemex.turnbased.warsteps.GameObjects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreenMultiplayer;
import com.zalmemex.turnbased.warsteps.GraphicInterface;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

public class Bullet extends Actor {

    Body bulletBody;
    Fixture bulletFixture;
    float bulletSpeed = 12;
    float boxWidth, boxHeight, paddingInside;
    float angle = 0;
    Vector2[] boxVertices;
    Vector2[] boxVerticesTranslated;
    Vector2[] normalizedBoxVertices;
    int numFaces = 4;
    boolean isActive = true;
    boolean isCriticalDamage = false;
    /**
     * Shared by all bullets; loaded on the first construction, and again after dispose clears it.
     */
    static MySprite bulletImage;
    Vector2 directionVector;
    String shooterName;
    int shooterSoldierId;

    float damage;

    Vector2 bulletImageSize;
    Vector2 startPosition, currentPosition, targetPosition;

    public Bullet(Vector2 startPos, Vector2 targetPos, String shooterName, int shooterSoldierId, float damage){
        this.shooterName = shooterName;
        this.shooterSoldierId = shooterSoldierId;
        this.damage = damage;

        if(bulletImage == null) {
            bulletImage = GameAssetManager.getObjectSprite("bullet");
        }

        bulletImageSize = bulletImage.getSize();

        // startPosition and currentPosition refer to the caller's startPos object, so the set in
        // createBody writes into it.
        startPosition = startPos;
        currentPosition = startPos;
        targetPosition = targetPos;

        Vector2 bulletDirectionNormalized = GameConstants.normalizeVector(new Vector2(targetPosition.x - startPos.x, targetPosition.y - startPos.y));

        // The heading is measured from straight up. Batch.draw turns counterclockwise for positive
        // degrees, so targets to the right (x > 0) get the sign flipped to turn clockwise.
        angle = GameConstants.angleBetweenVectors(new Vector2(0, 1), bulletDirectionNormalized);

        if(bulletDirectionNormalized.x > 0)
            angle *= -1;

        createBody(0);

        // Only the body is turned; directionVector stays unset until setAngle is called.
        setBodyAngle(angle);
    }

    public void draw(Batch batch){
        batch.draw(bulletImage.getTexture(), currentPosition.x - bulletImage.getOriginX(), (currentPosition.y - bulletImage.getOriginY()), bulletImage.getOriginX(), bulletImage.getOriginY(), bulletImage.getWidth(), bulletImage.getHeight(), 1, 1, angle);
    }

    public void act(float delta){
        if(bulletBody != null) {
            // Velocity is reset every frame to (0, 12) turned by angle, so the body moves in the
            // direction the sprite is drawn.
            bulletBody.setLinearVelocity(GameConstants.RotateVector2(new Vector2(0, bulletSpeed), angle));

            setPosition(bulletBody.getPosition());
        }
    }

    public static void dispose(){
        bulletImage = null;
    }

    Body createBody(float paddingInside){
        this.paddingInside = paddingInside;
        boxWidth = bulletImageSize.x - this.paddingInside;
        boxHeight = bulletImageSize.y - this.paddingInside;

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.position.set(startPosition.x, startPosition.y);

        // Screen type comes from GraphicInterface here. With no world, the bullet gets no body and
        // createBody returns null.
        if(GraphicInterface.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
            if (LevelScreen.getWorld() != null) {
                bulletBody = LevelScreen.getWorld().createBody(bodyDef);
            }
        }
        else{
            if(LevelScreenMultiplayer.getWorld() != null) {
                bulletBody = LevelScreenMultiplayer.getWorld().createBody(bodyDef);
            }
        }

        if(bulletBody != null) {
            PolygonShape boxShape = new PolygonShape();
            boxVertices = new Vector2[numFaces];
            boxVerticesTranslated = new Vector2[numFaces];
            normalizedBoxVertices = new Vector2[numFaces];

            // Centred corners wound counterclockwise, as Box2D polygons expect.
            boxVertices[0] = new Vector2(0 - boxWidth / 2, 0 - boxHeight / 2);
            boxVertices[1] = new Vector2(boxWidth / 2, 0 - boxHeight / 2);
            boxVertices[2] = new Vector2(boxWidth / 2, boxHeight / 2);
            boxVertices[3] = new Vector2(0 - boxWidth / 2, boxHeight / 2);

            for (int i = 0; i < numFaces; i++) {
                normalizedBoxVertices[i] = new Vector2(boxVertices[i].x / Math.abs(boxVertices[i].x), boxVertices[i].y / Math.abs(boxVertices[i].y));
                boxVerticesTranslated[i] = new Vector2(boxVertices[i].x + bulletBody.getPosition().x, boxVertices[i].y + bulletBody.getPosition().y);
            }

            boxShape.set(boxVertices);

            bulletFixture = bulletBody.createFixture(boxShape, 1);

            boxShape.dispose();

            bulletBody.setUserData(this);

            currentPosition.set(bulletBody.getPosition());
        }

        return bulletBody;
    }

    public void setPosition(Vector2 pos){
        currentPosition = pos;
    }

    /**
     * Wraps by one turn only when the angle reaches ±360: 400 becomes 40, and 720 becomes 360. The
     * body is turned only in those cases; otherwise only angle and directionVector change.
     */
    public void setAngle(float nAngle){
        angle = nAngle;

        if(angle >= 360) {
            angle = nAngle - 360;
            if(bulletBody !=null ) {
                bulletBody.setTransform(bulletBody.getPosition(), (float) Math.PI / 180 * angle);
            }
        }
        else if(angle <= -360){
            angle = nAngle + 360;
            if(bulletBody !=null ) {
                bulletBody.setTransform(bulletBody.getPosition(), (float) Math.PI / 180 * angle);
            }
        }

        directionVector = GameConstants.getDirectionFromAngle(angle);


    }

    /**
     * Turns the body only; the angle field that act and draw use is unchanged.
     */
    public void setBodyAngle(float nAngle){
        if(bulletBody !=null ) {
            bulletBody.setTransform(bulletBody.getPosition(), (float) Math.PI / 180 * nAngle);
        }
    }

    public void setActive(boolean val){
        isActive = val;
    }

    public void setDamage(float nDamage) { damage = nDamage;}

    /**
     * The body and its fixture are removed from the world. Dropping the reference makes getIsHaveBody false and stops
     * act from moving the bullet.
     */
    public void deleteBody(){
        if(bulletBody != null) {
            bulletBody.getWorld().destroyBody(bulletBody);
            bulletBody = null;
        }
    }

    public void setCriticalDamage(boolean val){
        isCriticalDamage = val;
    }
    public boolean getIsHaveBody() { return (bulletBody != null) ? true : false; }
    public boolean getIsActive() { return isActive; }
    public String getShooterName(){
        return shooterName;
    }
    public int getShooterSoldierId(){
        return shooterSoldierId;
    }
    public float getDamage(){return damage;}
    public boolean isCriticalDamage(){ return isCriticalDamage; }

    public void bulletHit(){

    }
}
