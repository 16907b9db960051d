/*
 * A yes/no confirmation window built on ModalCustom, with a question in a darker inner block, a
 * "no" button at the bottom left and a "yes" button at the bottom right. The constructor sizes the
 * inner block and the window around the question label, centres both on screen and starts the
 * actor fully transparent so the fade-in in show() runs from invisible. On touch down, checkTouch
 * in the base calls checkMainBlockTouched, which remembers the button that was hit. On release,
 * touchEnd calls touchEndInside, which tells the listener and clears that record. A tap outside
 * the window reaches the listener through the onCancelClicked override.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GUIElements.LoadingWheel;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

public class ModalAgreement extends ModalCustom {
    private final String TAG=ModalAgreement.class.toString();
    private Color bgItemColor=Color.valueOf("#273a1a");      // This color used to colorize background of inner block
    private float paddingTop=25*GameConstants.RATIO_1920;
    private float paddingTopBig=50*GameConstants.RATIO_1920;
    private float paddingSmall=20*GameConstants.RATIO_1920;
    private float paddingHorizontal=300*GameConstants.RATIO_1920;
    boolean isTouchedOutside=false;

    private ModalClickListener modalClickListener;

    private Label     questionLabel;
    private MenuButton noButton;
    private MenuButton yesButton;
    /**
     * Set only by checkMainBlockTouched and reset to null by touchEndInside, so a release with no
     * button hit does nothing.
     */
    private MenuButton touchedButton;           // Button that was touched if there was a touch event on this class

    private Vector2 innerBlockPos;
    private Vector2 innerBlockSize;

    private LoadingWheel loadingWheel;

    public ModalAgreement(String questionText, String noText, String yesText, ModalClickListener modalClickListener){
        this.modalClickListener=modalClickListener;

        // Initialize fonts
        BitmapFont bitmapFont = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
        bitmapFont.setUseIntegerPositions(false);
        bitmapFont.getData().setScale( GameConstants.RATIO_1920);
        bitmapFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        BitmapFont bitmapFont2 = GameAssetManager.getInstance().get("fonts/XC0_40_3.fnt", BitmapFont.class);
        bitmapFont2.setUseIntegerPositions(false);
        bitmapFont2.getData().setScale( GameConstants.RATIO_1920);
        bitmapFont2.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle titleStyle = new Label.LabelStyle(bitmapFont, null);
        Label.LabelStyle textStyle = new Label.LabelStyle(bitmapFont2, null);



        questionLabel=new Label(questionText,textStyle);
        questionLabel.setAlignment(Align.center);
        noButton=new MenuButton(noText,200* GameConstants.RATIO_1920,true);
        noButton.setName("buttonNo");
        yesButton=new MenuButton(yesText,200* GameConstants.RATIO_1920,false);
        yesButton.setName("buttonYes");

        // Inner block is the label's width plus 300*RATIO_1920, and its height plus 25*RATIO_1920
        // above and below. With RATIO_1920 = 1 and a 400x60 label it is 700x110, and the window is
        // 1300 wide and 110+50+50+buttonHeight tall.
        innerBlockSize=new Vector2(questionLabel.getWidth()+paddingHorizontal,paddingTop*2+questionLabel.getHeight());
        size=new Vector2(innerBlockSize.x+paddingHorizontal*2,innerBlockSize.y+paddingTop*2+paddingTopBig+noButton.getHeight());

        // Buttons position
        pos=new Vector2(GameConstants.SCREEN_WIDTH_PX *0.5f-size.x*0.5f, GameConstants.SCREEN_HEIGHT_PX *0.5f-size.y*0.5f);
        // Centred horizontally like the window, with its top paddingTop below the window's top
        // edge.
        innerBlockPos=new Vector2(GameConstants.SCREEN_WIDTH_PX*0.5f-innerBlockSize.x*0.5f,pos.y+size.y-paddingTop-innerBlockSize.y);
        questionLabel.setBounds(innerBlockPos.x,innerBlockPos.y,innerBlockSize.x,innerBlockSize.y);
        noButton.setPosition(new Vector2(pos.x+paddingTop,pos.y+paddingTop));
        // The yes button is right-aligned using its full width, so it stays paddingTop from the
        // right edge whatever its text length is.
        yesButton.setPosition(new Vector2(pos.x+size.x-yesButton.getFullWidth()-paddingTop,pos.y+paddingTop));

        // Loading wheel for agree button
        loadingWheel = new LoadingWheel();
        // The wheel sits 20*RATIO_1920 left of the yes button on the same baseline, and it starts
        // hidden.
        loadingWheel.setPos(new Vector2(yesButton.getXpos()-loadingWheel.getSize().x- GameConstants.RATIO_1920 *20,yesButton.getYpos()));
        loadingWheel.setShow(false);

        // Prepare Modal Window
        Color color = getColor();
        // Alpha 0 lets the fadeIn action queued by show() animate the window from invisible to
        // opaque.
        color.a=0;
        setColor(color);
    }
    @Override
    public void drawContent(Batch batch) {
        super.drawContent(batch);           // draw default things (background)

        // The batch has to be ended before the ShapeRenderer draws the inner block and begun again
        // before the text and buttons are drawn, because the two cannot draw at the same time.
        batch.end();
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(bgItemColor);
        shapeRenderer.rect(innerBlockPos.x,innerBlockPos.y,innerBlockSize.x,innerBlockSize.y);
        shapeRenderer.end();
        batch.begin();
        questionLabel.draw(batch,1);
        noButton.draw(batch);
        yesButton.draw(batch);
        loadingWheel.draw(batch);
    }

    @Override
    public boolean checkMainBlockTouched(Vector2 touchPosition) {
        boolean isButtonPressed=false;
        // The no button is tested first, so if the two buttons overlapped, "no" would win. A touch
        // inside the window that misses both buttons returns false, and the event is not consumed.
        if (noButton.checkTouch(touchPosition)) {
            isButtonPressed = true;
            touchedButton = noButton;
            Gdx.app.log(TAG,"-----------> checkTouch() return true");
        } else if (yesButton.checkTouch(touchPosition)) {
            isButtonPressed = true;
            Gdx.app.log(TAG,"-----------> checkTouch() return true");
            touchedButton = yesButton;
        }
        return isButtonPressed;
    }

    @Override
    public void touchEndInside() {
        if (touchedButton!=null){
            // Buttons are matched by the names given in the constructor, "buttonNo" and
            // "buttonYes", rather than by reference.
            if (touchedButton.getName().equals(noButton.getName())){
                Gdx.app.log(TAG, "-----------> touchEnd() onCancelClicked");
                modalClickListener.onCancelClicked();
            }
            else if (touchedButton.getName().equals(yesButton.getName())){
                Gdx.app.log(TAG,"-----------> touchEnd() onAgreeClicked");
                modalClickListener.onAgreeClicked();
            }
            touchedButton.endTouch();
            // Clearing the record keeps a later release from firing the same callback again.
            touchedButton=null;
        }
    }

    @Override
    public void onCancelClicked(){
        modalClickListener.onCancelClicked();
    }

    public void setShowLoadingWheel(boolean isShow){
        loadingWheel.setShow(isShow);
    }

    public interface ModalClickListener{
        void onAgreeClicked();
        void onCancelClicked();
    }
}
